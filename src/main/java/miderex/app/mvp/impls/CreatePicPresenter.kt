/*
 * Sends a new picture entry and uploads its images for CreatePicActivity. Each method builds an
 * ApiInterface from a fresh RetrofitFactory, runs the request on the io scheduler and calls back
 * on the Android main thread, so the activity passed in can be updated directly. An upload hands
 * its result and the caller's key to saveData. A successful create toasts the server message and
 * closes the activity. No state is kept between calls.
 */
package miderex.app.mvp.impls

import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.UploadPicBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CreatePicActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

class CreatePicPresenter : BasePresenter<CreatePicActivity>() {

    /**
     * On a response, loading is hidden, the server's msg is toasted and the activity finishes.
     * hideLoading runs again in onComplete, so it has to cope with being called twice.
     */
    fun createPic(mContext: CreatePicActivity, title: String, json: String, activityId: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.createPic(title, json, activityId).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {

                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        toast(mContext, t.msg)
                        mContext.finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.hideLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                    }
                })
    }

    fun upLoadFile(mContext: CreatePicActivity, upfile: File, key: Int) {
        //创建 RequestBody，用于封装 构建RequestBody
        val map = HashMap<String, RequestBody>()
        val file = RequestBody.create(MediaType.parse("image/jpg"), upfile)
        // The key closes the quoted part name and adds a filename attribute. For a file named
        // a.jpg it reads upfile"; filename="a.jpg, so a header written as name="key" becomes
        // name="upfile"; filename="a.jpg".
        map["upfile\"; filename=\"" + upfile.name] = file

        val uid = RequestBody.create(MediaType.parse("text/plain"), BasePreference.uid)
        map["uid"] = uid

        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.uploadImg(map).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UploadPicBean?>>() {
                    override fun onNext(t: BaseResp<UploadPicBean?>) {
                        super.onNext(t)
                        // t.data is asserted non-null, so a response without data throws here. The
                        // key is passed back unchanged alongside the result.
                        mContext.saveData(t.data!!, key)
                    }

                    // Only the error path hides the loading indicator in this method.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.hideLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

}
