/*
 * Loads the score screen's data: two paged cigar lists, the brand tags and the kinds under one
 * brand. Each method builds a fresh ApiInterface service and runs its request on the RxJava IO
 * scheduler. Results are delivered on the Android main thread and handed to a ScoreFragment
 * callback. The paged methods also close the SmartRefreshLayout's refresh and load-more states,
 * and every subscriber here is given the presenter's disposables.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.BrandBean
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.fragment.ScoreFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Presenter bound to ScoreFragment; the fragment is also passed into each method as mContext and
 * receives results through resultAll, resultHigh, resultTags and resultKinds.
 */
class ScorePresenter : BasePresenter<ScoreFragment>() {

    /**
     * Fetches one page of cigarList for the given type and shows it through resultAll; the layout
     * is closed in whichever of onNext, onComplete or onError runs, so a refresh or load-more
     * spinner stops once the stream ends.
     */
    fun allList(mContext: ScoreFragment, page: Int, type: String, refresh: SmartRefreshLayout) {
        // A new service is created on every call; the !! throws a NullPointerException if create
        // returns null.
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn applies to the upstream request wherever it sits in the chain, so the call
        // runs on an IO thread, while observeOn moves the callbacks below onto the main thread,
        // where the fragment and layout can be touched.
        apiService.cigarList(page, type).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<CigarHouseBean>>(disposables) {
                    // On success this runs after onNext, so the layout is finished twice; if the
                    // stream completes without emitting, this is where it is closed.
                    override fun onComplete() {
                        super.onComplete()
                        refresh.finishRefresh()
                        refresh.finishLoadmore()
                    }

                    override fun onNext(t: BaseResp<CigarHouseBean>) {
                        super.onNext(t)
                        mContext.resultAll(t.data)
                        refresh.finishRefresh()
                        refresh.finishLoadmore()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        refresh.finishRefresh()
                        refresh.finishLoadmore()
                    }
                })

    }

    /**
     * Same cigarList request as allList, so which list comes back depends only on page and type;
     * the result goes to resultHigh, and the layout is closed only in onComplete or onError, not
     * in onNext.
     */
    fun highList(mContext: ScoreFragment, page: Int, type: String, refresh: SmartRefreshLayout) {
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarList(page, type).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<CigarHouseBean>>(disposables) {
                    override fun onComplete() {
                        super.onComplete()
                        refresh.finishRefresh()
                        refresh.finishLoadmore()
                    }

                    override fun onNext(t: BaseResp<CigarHouseBean>) {
                        super.onNext(t)
                        mContext.resultHigh(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        refresh.finishRefresh()
                        refresh.finishLoadmore()
                    }
                })
    }

    /**
     * Loads the brand tags with cigarBrand and passes the list to resultTags; no refresh layout is
     * involved, and onComplete and onError add nothing beyond BaseSubscriber.
     */
    fun tagsData(mContext: ScoreFragment) {
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarBrand().convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BrandBean>>>(disposables) {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onNext(t: BaseResp<ArrayList<BrandBean>>) {
                        super.onNext(t)
                        mContext.resultTags(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Loads the kinds under brand pid; position is not sent to the server but handed back
     * unchanged to resultKinds, so the fragment receives the position the request was made for.
     */
    fun cigarKinds(mContext: ScoreFragment, pid: String, position: Int) {
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarKinds(pid).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BrandBean>>>(disposables) {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onNext(t: BaseResp<ArrayList<BrandBean>>) {
                        super.onNext(t)
                        mContext.resultKinds(t.data, position)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }
}
