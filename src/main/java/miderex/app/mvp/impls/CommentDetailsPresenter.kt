/*
 * Sends the comment-details screen's network requests and passes each result back to the activity
 * given to that call. Each method builds a new API proxy from RetrofitFactory and runs the request
 * on the io scheduler. It then switches to the Android main thread and, in onNext, calls one
 * method on the activity with the response's data or message. These methods keep no state of their
 * own, so they can be called in any order and their responses arrive on their own.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CommentDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommentDetailsPresenter : BasePresenter<CommentDetailsActivity>() {

    /**
     * Fetches the report list and hands t.data to initDialog. Like every method here, it reaches
     * the screen through the mContext parameter rather than through the base presenter.
     */
    fun denounceList(mContext: CommentDetailsActivity) {
        // If create returns null, the !! throws NullPointerException in the caller's thread before
        // anything is subscribed.
        RetrofitFactory().create(ApiInterface::class.java)!!
            .denounceList()
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                // This runs on the main thread because of observeOn, so the activity's views can
                // be touched here. Calling super first lets the base subscriber see the item
                // before the screen does.
                override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                    super.onNext(t)
                    mContext.initDialog(t.data)
                }

                // The error goes only to the base subscriber and no activity method is called, so
                // the screen is left as it was.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }

            })
    }

    /**
     * Loads the comments for qid and shows them through showComment. childComment and childAnswer
     * use the same callback, so the screen cannot tell which request filled it.
     */
    fun answerList(mContext: CommentDetailsActivity, qid: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .commentList(qid)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>() {
                override fun onNext(t: BaseResp<AnswerBean>) {
                    super.onNext(t)
                    mContext.showComment(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }

            })
    }

    /**
     * Posts a reply under parentId. onNext ignores the response body and only calls
     * commentReplayResult, so any reload is up to the activity.
     */
    fun commentReplay(
        mContext: CommentDetailsActivity,
        content: String,
        post_id: String,
        post_uid: String,
        parentId: String
    ) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .commentReplay(content, post_id, post_uid, parentId)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.commentReplayResult()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }

            })
    }

    /**
     * The subscriber captures position and returns it unchanged with the reply, which tells the
     * activity which row the like belongs to.
     */
    fun commentLike(mContext: CommentDetailsActivity, id: String, position: Int) {
        RetrofitFactory().create(ApiInterface::class.java)!!
            .commentLike(id)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // The server's msg text is passed here, not t.data.
                    mContext.commonLikeResult(t.msg,position)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }

            })
    }

    /**
     * Follows the same flow as answerList but uses the childComment endpoint keyed by id.
     */
    fun childComment(mContext: CommentDetailsActivity, id: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .childComment(id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>() {
                    override fun onNext(t: BaseResp<AnswerBean>) {
                        super.onNext(t)
                        mContext.showComment(t.data)

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    /**
     * Calls childCigar with id and an empty string as the second argument, then shows the result
     * through showComment.
     */
    fun childAnswer(mContext: CommentDetailsActivity, id: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!
                .childCigar(id, "")
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>() {
                    override fun onNext(t: BaseResp<AnswerBean>) {
                        super.onNext(t)
                        mContext.showComment(t.data)

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }
}
