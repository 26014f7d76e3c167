/*
 * Loads an activity's details and its paged lists from the API and hands each result to
 * ActivityDetailsActivity. Each method builds a fresh API service, wraps the call with convert,
 * runs the request on the IO scheduler and delivers callbacks on the main thread. On each item the
 * subscriber shows loading and calls dataResult or pageDataResult. On success, error or completion
 * it ends both the refresh and load-more states of the mRefresh layout. The methods keep no state
 * of their own, so they can be called in any order.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.ActivityDetailsActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ActivityDetailsPresenter : BasePresenter<ActivityDetailsActivity>() {
    /**
     * Fetches one activity by id and passes the response's data to dataResult; the !! throws a
     * NullPointerException at once if RetrofitFactory returns no service.
     */
    fun activityDetails(mContext: ActivityDetailsActivity, activity_id: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn takes effect wherever it sits in the chain, so the request still runs on the
        // IO pool while onNext, onError and onComplete run on the main thread, where views may be
        // touched.
        convert(api.activityDetails(activity_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ActivityBean>>() {

                    override fun onNext(t: BaseResp<ActivityBean>) {
                        mContext.showLoading()
                        super.onNext(t)
                        mContext.dataResult(t.data)
                        // Both finish calls are made because the same callback serves a
                        // pull-to-refresh and a load-more, so whichever gesture started the
                        // request is ended.
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    // On failure no result callback is called, but the layout's spinners are still
                    // stopped so the user can pull again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    // Loading is hidden here after the items; the finish calls repeat so the
                    // layout is ended even when no item arrived.
                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                })
    }

    /**
     * Requests one page of the activity's list; page and order_type are sent as strings, so page 2
     * with order 1 goes out as "2" and "1".
     */
    fun activityPageData(mContext: ActivityDetailsActivity, activity_id: String, page:Int, order_type: Int) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        convert(api.activityPage(activity_id, page.toString(), order_type.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ActivityPageBean>>() {

                    override fun onNext(t: BaseResp<ActivityPageBean>) {
                        mContext.showLoading()
                        super.onNext(t)
                        mContext.pageDataResult(t.data)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                })
    }

    /**
     * Same flow as activityPageData but calls activityMyPage; both feed pageDataResult, so that
     * callback cannot tell which request a page came from.
     */
    fun activityMyPageData(mContext: ActivityDetailsActivity, activity_id: String, page:Int, order_type: Int) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        convert(api.activityMyPage(activity_id, page.toString(), order_type.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ActivityPageBean>>() {

                    override fun onNext(t: BaseResp<ActivityPageBean>) {
                        mContext.showLoading()
                        super.onNext(t)
                        mContext.pageDataResult(t.data)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.hideLoading()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                })
    }
}
