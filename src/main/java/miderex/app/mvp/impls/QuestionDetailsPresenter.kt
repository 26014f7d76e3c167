/*
 * Sends question-page requests to the server and hands each result to QuestionDetailsActivity.
 * Each method builds a fresh ApiInterface proxy through RetrofitFactory and passes the call
 * through convert(). It runs the request on the IO scheduler and delivers callbacks on the Android
 * main thread, then passes data or msg from the BaseResp to a view method in onNext. Calls share
 * no state, and the activity is passed in on every call, so the view can update widgets directly
 * from the callbacks.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.QuestionDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QuestionDetailsPresenter : BasePresenter<QuestionDetailsActivity>() {

    fun contentDetails(mContext: QuestionDetailsActivity, id: String) {
        // The !! throws NullPointerException if create returns null; subscribeOn(Schedulers.io())
        // still moves the network call off the main thread even though it comes after observeOn.
        RetrofitFactory().create(ApiInterface::class.java)!!.contentDetails(id)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ContentBean>>() {
                override fun onNext(t: BaseResp<ContentBean>) {
                    super.onNext(t)
                    // showLoading runs only after a response has arrived, just before showContent,
                    // and onComplete then calls hideLoading, so on success the indicator is shown
                    // only between these two callbacks.
                    mContext.showLoading()
                    mContext.showContent(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Every failure, not only a removed question, shows this same fixed toast text
                    // and then hides the loading indicator.
                    mContext.toast("已删除")
                    mContext.hideLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.hideLoading()
                }
            })
    }

    fun answerList(mContext: QuestionDetailsActivity, qid: String, type: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!.answerList(qid, type)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<AnswerBean>>() {
                override fun onNext(t: BaseResp<AnswerBean>) {
                    super.onNext(t)
                    // Only onNext reaches the view; onError and onComplete just defer to
                    // BaseSubscriber, so a failed request leaves the answer list as it was.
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

    fun denounceList(mContext: QuestionDetailsActivity) {
        RetrofitFactory().create(ApiInterface::class.java)!!.denounceList()
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                    super.onNext(t)
                    // The dialog is built from the list only when it arrives, so initDialog is
                    // never called if this request fails.
                    mContext.initDialog(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    fun commentLike(mContext: QuestionDetailsActivity, id: String, position: Int) {
        RetrofitFactory().create(ApiInterface::class.java)!!.answerLike(id)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // position is captured from the caller so the view can update the matching row
                    // once the server's msg comes back.
                    mContext.commonLikeResult(t.msg, position)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    fun collectPage(mContext: QuestionDetailsActivity, id: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!.collectPage(id)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // The server's msg string is passed on here, not t.data.
                    mContext.collectResult(t.msg)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    fun ban(mContext: QuestionDetailsActivity, userId: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!.ban(userId)
            .convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    // The ban result is only shown as a toast of the server's msg; no view state
                    // is changed.
                    mContext.toast(t.msg)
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
