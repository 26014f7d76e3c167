/*
 * Sends the comment screen's network requests for PushCommentActivity: one image upload and three
 * kinds of comment submission. Each method builds an ApiInterface from a new RetrofitFactory, runs
 * the request on the io scheduler, and handles the result on the Android main thread by calling
 * back into the activity passed in. The upload hands the parsed picture data to the activity along
 * with the caller's key. Each submit method, on success, hides loading, shows the server message,
 * sets result code 1001 and finishes the activity.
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
import miderex.app.ui.activity.PushCommentActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class PushCommentPresenter : BasePresenter<PushCommentActivity>() {

    /**
     * Uploads one file together with the stored uid, then passes the response data and the
     * unchanged key to saveData, so the activity can match each reply to the upload that caused
     * it.
     */
    fun upLoadFile(mContext: PushCommentActivity, upfile: File, key: Int) {
        val map: MutableMap<String, RequestBody> = HashMap()
        //和服务端字段匹配
        val fileKey = "upfile\"; filename=\"" + upfile.name
        //创建RequestBody，第一个参数contentType,第二个参数file
        val fileBody = RequestBody.create(MediaType.parse("image/jpg"), upfile)
        // The key closes the part name with a quote and appends a filename attribute, so for a.jpg
        // the header reads name="upfile"; filename="a.jpg". The content type is always image/jpg,
        // whatever the file really is.
        map.put(fileKey, fileBody)
        // The uid is read from BasePreference each time this method runs.
        val uidBody = RequestBody.create(MediaType.parse("text/plain"), BasePreference.uid)
        map.put("uid", uidBody)

        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn moves the request onto an io thread even though it comes after observeOn.
        // The callbacks below run on the main thread, so they can touch the activity directly.
        api.uploadImg(map)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UploadPicBean>>() {
                    override fun onNext(t: BaseResp<UploadPicBean>) {
                        super.onNext(t)
                        // Loading is not hidden on success here; in this method only onError calls
                        // hideLoading.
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


    /**
     * 评论文章
     * [post_id]文章id
     * [post_uid]文章uid
     * [parentid]被评论人id
     * [title]评论内容
     * [photo]图片
     */
    fun pushComment(mContext: PushCommentActivity, post_id: String, post_uid: String, parentid: String, title: String, photo: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        // photo is passed before title, so the arguments follow the order of
        // ApiInterface.pushComment, not the order of this method's parameters.
        api.pushComment(post_id, post_uid, photo, title, parentid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.toast(t.msg)
                        // The result is set before finish so the launching screen receives code
                        // 1001.
                        mContext.setResult(1001)
                        mContext.finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.hideLoading()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // On success, hideLoading runs twice: once in onNext and again here.
                        mContext.hideLoading()
                    }
                })
    }


    /**
     * 点评雪茄
     * [id]雪茄id
     * [content]评论内容
     * [parentid]被回复人id
     */
    fun cigarPush(mContext: PushCommentActivity, id: String, content: String, parentid: String, photo: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        // Unlike the other calls, this one passes its arguments in the same order as this method
        // declares them.
        api.cigarPushComment(id, content, parentid, photo)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.toast(t.msg)
                        mContext.setResult(1001)
                        mContext.finish()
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
     *  发布打分
     * [qid]问题id
     * [content]回复的内容
     * [parentid]愿意id
     */
    fun scorePush(mContext: PushCommentActivity, qid: String, content: String, parentid: String, photo: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        // content is passed before qid, matching answerReplay's parameter order rather than this
        // method's.
        api.answerReplay(content, qid, parentid, photo)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.toast(t.msg)
                        mContext.setResult(1001)
                        mContext.finish()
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

}
