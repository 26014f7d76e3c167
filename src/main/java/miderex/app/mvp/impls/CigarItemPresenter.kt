/*
 * Fetches one page of cigars for a brand and hands the result to CigarItemActivity, which also
 * holds the SmartRefreshLayout that this presenter stops once the request ends. The request runs
 * on the IO scheduler and its callbacks run on the main thread.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarItemActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CigarItemPresenter : BasePresenter<CigarItemActivity>() {
    /**
     * This method does not know whether a refresh or a load-more started it, so each end path
     * below calls both finishLoadmore and finishRefresh.
     */
    fun cigarKinds(mContext: CigarItemActivity, page:Int, brand_id:String){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.cigarBrandItem(page,brand_id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<CigarHouseBean>>(){
                    override fun onNext(t: BaseResp<CigarHouseBean>) {
                        super.onNext(t)
                        mContext.resultData(t.data)
                        // The layout is looked up with findViewById on every call, so
                        // R.id.mRefresh must exist in the activity's current layout, or these
                        // lines throw a NullPointerException.
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    // Errors also stop both indicators, so a failed request does not leave the
                    // spinner running.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                })
    }
}
