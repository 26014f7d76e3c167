/*
 * Supplies the cigar-entry screen with option lists for its pickers and with a matching warehouse
 * record. The brand, kind, norm and pack lists come from the API, and the kind, norm and pack
 * lists are fetched for a given pid. Each request builds a new service from RetrofitFactory, runs
 * on the io scheduler and delivers on the Android main thread, so the activity callbacks can
 * update views directly. Every list method ends in the activity's resultData with a list of
 * BrandBean, converting Brand2Bean where needed, while the year list is built locally.
 * getCigarInfo takes the chosen ids and the year and passes the result to infoResult.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.Brand2Bean
import miderex.app.data.bean.BrandBean
import miderex.app.data.bean.CigarWareHouseBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarInfoAddActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

/**
 * Each method takes the target activity as an argument and calls back on it directly instead of
 * going through a stored view reference.
 */
class CigarAddPresenter : BasePresenter<CigarInfoAddActivity>() {

    /**
     * Fetches the top-level brand list. It takes no pid, unlike the kind, norm and pack lookups.
     */
    fun cigarBrand(mContext: CigarInfoAddActivity){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarBrand()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BrandBean>>>() {

                    override fun onNext(t: BaseResp<ArrayList<BrandBean>>) {
                        super.onNext(t)
                        mContext.resultData(t.data)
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
     * Requests the kinds for pid and returns them unchanged as BrandBean items through the same
     * resultData callback used by the brand list.
     */
    fun cigarKinds(mContext: CigarInfoAddActivity,pid: String){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarKinds(pid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BrandBean>>>() {

                    override fun onNext(t: BaseResp<ArrayList<BrandBean>>) {
                        super.onNext(t)
                        mContext.resultData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    fun cigarNorms(mContext: CigarInfoAddActivity,pid: String){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarNorms(pid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<Brand2Bean>>>() {

                    // Brand2Bean is reshaped into BrandBean by copying id and title and leaving
                    // the third field empty. This gives resultData the same element type as the
                    // brand and kind lists. An empty data list produces an empty list.
                    override fun onNext(t: BaseResp<ArrayList<Brand2Bean>>) {
                        super.onNext(t)
                        val list = arrayListOf<BrandBean>()
                        for (i in t.data.indices){
                            list.add(BrandBean(t.data[i].id,t.data[i].title,""))
                        }
                        mContext.resultData(list)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    fun cigarPack(mContext: CigarInfoAddActivity,pid: String){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarPack(pid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<Brand2Bean>>>() {

                    // Uses the same Brand2Bean to BrandBean mapping as cigarNorms, so pack options
                    // reach resultData in the common shape.
                    override fun onNext(t: BaseResp<ArrayList<Brand2Bean>>) {
                        super.onNext(t)
                        val list = arrayListOf<BrandBean>()
                        for (i in t.data.indices){
                            list.add(BrandBean(t.data[i].id,t.data[i].title,""))
                        }
                        mContext.resultData(list)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    // Years from the current one back to 1970
    fun cigarYear(mContext: CigarInfoAddActivity){
        // Makes no network call, so resultData runs synchronously on the caller's thread.
        val list = arrayListOf<BrandBean>()
        // The entry count is current year + 1 - 1970. In 2024 the loop runs 55 times: i = 0 gives
        // 2024 and i = 54 gives 1970, so the list is newest first.
        for (i in 0 until Calendar.getInstance()[Calendar.YEAR] + 1 - 1970){
            // The id is the bare year string, and the label is the same year followed by a suffix.
            list.add(BrandBean((Calendar.getInstance()[Calendar.YEAR] - i).toString(),(Calendar.getInstance()[Calendar.YEAR] - i).toString() + " 年",""))
        }
        mContext.resultData(list)
    }

    /**
     * Looks up warehouse entries for the selected brand, norm and pack ids together with the year.
     */
    fun getCigarInfo(mContext: CigarInfoAddActivity,brand_id: String,norms_id: String,package_id: String,year: String){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.cigarWareInfo(brand_id,norms_id,package_id,year)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<CigarWareHouseBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<CigarWareHouseBean>>) {
                        super.onNext(t)
                        // Passes both the data list and the response message to the activity.
                        mContext.infoResult(t.data,t.msg)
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
