/*
 * Serves CreatePostActivity in three steps: it loads the current activity, uploads images one file
 * at a time, and submits the finished post with its title, JSON body and activity id. Every
 * request goes through an ApiInterface from a new RetrofitFactory, subscribes on the io scheduler
 * and delivers callbacks on the main thread, where the activity's methods are called. Results flow
 * back through activityResult and saveData. A successful submit ends with a toast followed by
 * finish.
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
import miderex.app.ui.activity.CreatePostActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

class CreatePostPresenter : BasePresenter<CreatePostActivity>() {

    /**
     * After a response, loading is hidden, the server's msg is toasted and the activity finishes.
     * Completion then hides loading a second time.
     */
    fun createPost(mContext: CreatePostActivity, title: String, json: String, activityId: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.createPost(title, json, activityId).convert()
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

    fun upLoadFile(mContext: CreatePostActivity, upfile: File, key: Int) {
        //创建 RequestBody，用于封装 构建RequestBody
        val map = HashMap<String, RequestBody>()
        val file = RequestBody.create(MediaType.parse("image/jpg"), upfile)
        // The filename is spliced into the part key. A file b.png yields upfile"; filename="b.png,
        // which turns a quoted part name into a name plus a filename attribute.
        map["upfile\"; filename=\"" + upfile.name] = file

        // The user id from BasePreference travels as a plain-text part next to the image.
        val uid = RequestBody.create(MediaType.parse("text/plain"), BasePreference.uid)
        map["uid"] = uid

        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.uploadImg(map).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UploadPicBean?>>() {
                    override fun onNext(t: BaseResp<UploadPicBean?>) {
                        super.onNext(t)
                        // A null data field throws on the non-null assertion. Otherwise the result
                        // and the caller's key go to saveData.
                        mContext.saveData(t.data!!, key)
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

    /**
     * Fetches the current activity and passes its data to activityResult. Loading is shown when
     * the response arrives and is hidden only in onComplete, so the error path does not call
     * hideLoading in this method.
     */
    fun currentActivityData(mContext: CreatePostActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.activityCurrent().convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ActivityBean>>() {

                    override fun onNext(t: BaseResp<ActivityBean>) {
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
