/*
 * Loads the paged warehouse list for WareHouseFragment and removes items through the cigarDown
 * endpoint. Every callback of both requests finishes with the same pair of calls, which stop the
 * refresh and load-more indicators of the SmartRefreshLayout with id mRefresh. Because of this,
 * pull-to-refresh and load-more never stay spinning, whatever the outcome. Subscribers receive the
 * presenter's disposables.
 */
package miderex.app.mvp.impls

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.WareHouseBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.WareHouseFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WareHousePresenter : BasePresenter<WareHouseFragment>() {
    /**
     * The page number goes to cigarHouse unchanged; tracking which page to request next is left to
     * the fragment.
     */
    fun wareHoustList(mContext : WareHouseFragment, page : Int){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .cigarHouse(page)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<WareHouseBean>>(disposables){
                    override fun onNext(t: BaseResp<WareHouseBean>) {
                        super.onNext(t)
                        // The data is delivered before the indicators stop, so the list is updated
                        // by the time the spinner disappears.
                        mContext.dataResult(t.data)
                        // The safe call on view skips the layout lookup when the fragment has no
                        // view, for example after its view is destroyed, instead of throwing.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The fragment gets dataError, and both indicators are stopped so a failed
                        // page load does not leave the layout refreshing.
                        mContext.dataError()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // This repeats the stop calls so that a stream which completes without
                        // emitting still clears the indicators; calling them again after onNext
                        // has already run is harmless here.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }
                })
    }

    fun cigarDown(mContext : WareHouseFragment, id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .cigarDown("-1", id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(disposables){
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        // The response only stops the indicators; the list is not reloaded and no
                        // result is passed to the fragment.
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishRefresh()
                        mContext.view?.findViewById<SmartRefreshLayout>(R.id.mRefresh)?.finishLoadmore()
                    }
                })
    }
}
