/*
 * Runs the search screen's requests: the keyword list, a general search and a cigar search, each
 * on the RxJava IO scheduler with results delivered on the Android main thread to SearchActivity.
 * The two search methods show the activity's loading state before requesting and hide it when data
 * arrives. They finish the R.id.mRefresh SmartRefreshLayout however the stream ends. On error they
 * pass an empty result object to the same callback the success path uses, and none of these
 * subscribers is given the presenter's disposables.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.bean.SearchBean
import miderex.app.data.bean.SearchResultBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.SearchActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class SearchPresenter : BasePresenter<SearchActivity>() {
    /**
     * Takes a plain Context but casts it to SearchActivity when data arrives, so any other Context
     * causes a ClassCastException in onNext; keyWord results go to favoriteResult.
     */
    fun myFavorite(mContext: Context) {
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.keyWord().convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<SearchBean>>>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onNext(t: BaseResp<ArrayList<SearchBean>>) {
                        super.onNext(t)
                        (mContext as SearchActivity).favoriteResult(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * keyword and page go straight to searchMain; the caller tracks paging and passes the page it
     * wants.
     */
    fun search(mContext: SearchActivity, keyword: String, page: Int) {
        mContext.showLoading()
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.searchMain(keyword, page).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<SearchResultBean>>() {
                    override fun onComplete() {
                        super.onComplete()
                        // The layout is looked up by id on each call rather than held, so it must
                        // be present in the activity's view tree when the stream ends.
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onNext(t: BaseResp<SearchResultBean>) {
                        super.onNext(t)
                        // Loading is hidden first, then the result is shown and the layout
                        // finished; onComplete finishes it again after this.
                        mContext.hideLoading()
                        mContext.searchResult(t.data)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Failure is shown as a SearchResultBean built from 0, an empty list and
                        // "0", so searchResult handles success and failure through one path before
                        // the layout is closed.
                        mContext.searchResult(SearchResultBean(0, ArrayList(), "0"))
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                })
    }

    /**
     * Same flow as search but against cigarSearch, returning a CigarHouseBean to
     * searchCigarResult; on error an empty CigarHouseBean with the same 0, empty list and "0"
     * values is passed instead.
     */
    fun cigarSearch(mContext: SearchActivity, keyword: String, page: Int) {
        mContext.showLoading()
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarSearch(keyword, page).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<CigarHouseBean>>() {
                    override fun onComplete() {
                        super.onComplete()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onNext(t: BaseResp<CigarHouseBean>) {
                        super.onNext(t)
                        mContext.hideLoading()
                        mContext.searchCigarResult(t.data)
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.searchCigarResult(CigarHouseBean(0, ArrayList(), "0"))
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishLoadmore()
                        mContext.findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
                    }
                })
    }
}
