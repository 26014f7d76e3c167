/*
 * Creates a new picture post, uploads image files and loads the current activity for
 * CreateNewPicActivity, building a new Retrofit service for each call. Every request subscribes on
 * the io scheduler and delivers its callbacks on the Android main thread, so the overrides can
 * touch the activity directly. The activity passed in controls the loading indicator and receives
 * the results: upLoadFile returns the upload data through saveData with the caller's key,
 * currentActivityData uses activityResult, and newCreatePic closes the screen once the server
 * answers.
 */
package miderex.app.mvp.impls

import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.UploadPicBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CreateNewPicActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class NewCreatePicPresenter : BasePresenter<CreateNewPicActivity>() {
    /**
     * On a response, the server's msg is shown as a toast and the activity finishes. hideLoading
     * is called on response, error and completion, so the indicator is cleared whichever way the
     * stream ends.
     */
    fun newCreatePic(mContext: CreateNewPicActivity, title: String, photo: String, activityId: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .newCreatePic(photo, title, activityId)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.toast(t.msg)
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

    fun upLoadFile(mContext: CreateNewPicActivity, upfile: File, key: Int) {
        val map = HashMap<String, RequestBody>()
        // The key closes the quote around the part name and adds a filename attribute. For a file
        // named a.jpg it reads upfile"; filename="a.jpg, which inside a quoted form-data name
        // becomes name="upfile"; filename="a.jpg".
        val upfile_key = "upfile\"; filename=\"" + upfile.getName()
        val requestBody = RequestBody.create(MediaType.parse("image/jpg"), upfile)
        map.put(upfile_key, requestBody)
        // The uid from BasePreference is sent as a plain-text part next to the image.
        val uid_requestBody = RequestBody.create(MediaType.parse("text/plain"), BasePreference.uid)
        map.put("uid", uid_requestBody)
        RetrofitFactory().create(ApiInterface::class.java)!!
                .uploadImg(map)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UploadPicBean>>() {
                    override fun onNext(t: BaseResp<UploadPicBean>) {
                        super.onNext(t)
                        // The presenter does nothing with key except pass it back to saveData
                        // along with t.data. On success the loading indicator is left as it is;
                        // only onError hides it here.
                        mContext.saveData(t.data, key)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.hideLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    fun currentActivityData(mContext: CreateNewPicActivity) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .activityCurrent()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ActivityBean>>() {
                    override fun onNext(t: BaseResp<ActivityBean>) {
                        // showLoading runs when the response arrives and hideLoading runs in
                        // onComplete, so the indicator covers the delivery to activityResult.
                        mContext.showLoading()
                        super.onNext(t)
                        mContext.activityResult(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                    }
                })
    }
}
