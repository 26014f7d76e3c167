/*
 * Loads paged lists for MoreActivity from two endpoints, recommendList and hotList, and passes the
 * given page with a fixed second argument of "20". Each method builds a new ApiInterface from
 * RetrofitFactory, runs the request on the io scheduler and hands the page to the activity's
 * dataResult on the main thread. Success, error and completion all stop the activity's
 * SmartRefreshLayout refresh and load-more indicators, so neither stays spinning.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.PageBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.MoreActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MorePresenter: BasePresenter<MoreActivity>() {

    /**
     * Requests one page of the recommended list; page is passed through as a string, so callers
     * format the number themselves.
     */
    fun recommendData(mContext: MoreActivity ,page: String) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        // subscribeOn affects the upstream wherever it sits in the chain, so the call still runs
        // on io even though observeOn comes first; observeOn moves the callbacks below to the main
        // thread, where views may be touched.
        api.recommendList(page,"20").convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(){
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    mContext.dataResult(t.data)
                    // Both indicators are finished because this one callback serves both a
                    // pull-to-refresh and a load-more request.
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }
            })
    }

    /**
     * Same flow as recommendData but against hotList, so a change to one usually belongs in the
     * other.
     */
    fun hotData(mContext: MoreActivity ,page:String){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!

        api.hotList(page,"20").convert()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResp<PageBean>>(){
                override fun onNext(t: BaseResp<PageBean>) {
                    super.onNext(t)
                    mContext.dataResult(t.data)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }

                override fun onComplete() {
                    super.onComplete()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                }
            })
    }

}
