/*
 * Fetches and changes the signed-in user's questions, posts, pictures, collections and attain list
 * for MyQuestionActivity, and deletes posts and sends private messages. Each method builds a fresh
 * Retrofit service, runs the request on the io scheduler and delivers callbacks on the Android
 * main thread, so the activity's views can be touched directly. List loads pass the response data
 * back through dataResult or attainList. On both error and completion they stop the activity's
 * pull-to-refresh and load-more indicators and hide the loading view, so the UI is released
 * whichever way the stream ends.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AttainUserBean
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.MyQuestionActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The target activity is passed into every call as mContext rather than read from BasePresenter,
 * so each request talks to the instance given at call time.
 */
class MyQuestPresenter : BasePresenter<MyQuestionActivity>() {

    fun myQuest(mContext: MyQuestionActivity, page: Int) {
        // The !! throws a NullPointerException if create returns null, before any request starts;
        // subscribeOn moves the upstream work to io while observeOn only moves the callbacks below
        // it to the main thread.
        RetrofitFactory().create(ApiInterface::class.java)!!.questionMy(page).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    // In this method the loading view is hidden before dataResult receives the
                    // page, so the list updates after the spinner is gone.
                    mContext.hideLoading()
                    mContext.dataResult(t.data)

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Both finish calls are made on error because the same subscriber serves a
                    // refresh and a load-more, and it cannot tell which one started the request.
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }

                // Completion repeats the error cleanup, so a successful load also stops whichever
                // refresh or load-more indicator started it.
                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }
            })
    }

    fun myPost(mContext: MyQuestionActivity, page: Int) {
        // The request is keyed by the user id stored in BasePreference and fills the same
        // dataResult target as myQuest.
        RetrofitFactory().create(ApiInterface::class.java)!!.userPost(BasePreference.uid).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    mContext.hideLoading()
                    mContext.dataResult(t.data)

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }
            })
    }

    fun myPic(mContext: MyQuestionActivity, page: Int) {
        RetrofitFactory().create(ApiInterface::class.java)!!.myPic().convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    // Here dataResult runs before hideLoading, the reverse of myQuest and myPost,
                    // so the loading view stays up until the list has been handed over.
                    mContext.dataResult(t.data)
                    mContext.hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }
            })
    }

    fun myCollect(mContext: MyQuestionActivity, page: Int) {
        // The page number is sent to the server, and the PageBean result goes to the same
        // dataResult handler as the other list loads.
        RetrofitFactory().create(ApiInterface::class.java)!!.myCollect(page).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>() {
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    mContext.dataResult(t.data)
                    mContext.hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }
            })
    }

    fun myAttain(mContext: MyQuestionActivity, page: Int) {
        // The response carries a plain ArrayList of AttainUserBean rather than a PageBean, so it
        // is routed to attainList instead of dataResult.
        RetrofitFactory().create(ApiInterface::class.java)!!.myAttain(page).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<ArrayList<AttainUserBean>>>() {
                override fun onNext(t: BaseResp<ArrayList<AttainUserBean>>) {
                    super.onNext(t)
                    // The received list is passed on as it arrives; hideLoading then runs, and the
                    // refresh indicators are left to onComplete.
                    mContext.attainList(t.data)
                    mContext.hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                    mContext.hideLoading()
                }
            })
    }

    fun deleteQuest(mContext: MyQuestionActivity, id: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!.deletePost(id).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                // The server's own msg text is toasted first, then deleteResult lets the activity
                // react to the removal.
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.toast(t.msg)
                    mContext.deleteResult()
                }

                // Delete failures run no cleanup here and do not call deleteResult, so any
                // feedback comes only from BaseSubscriber.
                override fun onError(e: Throwable) {
                    super.onError(e)

                }

                override fun onComplete() {
                    super.onComplete()

                }
            })
    }

    /**
     * The member id and content are sent as given; success shows a fixed toast and tells the
     * activity nothing further.
     */
    fun sendPrivate(mContext: MyQuestionActivity, merberId: String, content: String) {
        RetrofitFactory().create(ApiInterface::class.java)!!.sendPrivate(merberId, content).convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                override fun onNext(t: BaseResp<String>) {
                    super.onNext(t)
                    mContext.toast("发送成功")
                }

                // Like deleteQuest, a failed send touches no views, because this request never
                // shows the loading view or refresh indicators.
                override fun onError(e: Throwable) {
                    super.onError(e)

                }

                override fun onComplete() {
                    super.onComplete()

                }
            })
    }
}
