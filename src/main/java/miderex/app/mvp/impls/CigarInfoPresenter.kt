/*
 * Loads the tag list for CigarAddActivity and submits cigar additions and updates, each as a
 * single request. Every method builds its own API instance, passes the request through the
 * project's convert() extension, runs it on the IO scheduler and reports back on the main thread
 * by calling the CigarAddActivity it is given: resultTag with the tags, and resultAdd after a
 * successful add or update.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.TagsBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarAddActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CigarInfoPresenter : BasePresenter<CigarAddActivity>() {
    fun getTags(mContext: CigarAddActivity){
        // The !! throws a NullPointerException here, before any request is sent, if create returns
        // null.
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // subscribeOn puts the request on the IO pool wherever it sits in the chain, while
        // observeOn delivers the callbacks below on the main thread, where the activity can be
        // touched.
        api.tagList()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<TagsBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<TagsBean>>) {
                        super.onNext(t)
                        mContext.resultTag(t.data)
                    }

                    // On failure only BaseSubscriber handles the error, and resultTag is not
                    // called.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
    fun addCigar(mContext: CigarAddActivity,amount:String,brand_id:String,cigar_id:String,content:String, norms_id:String,score:String, tags:String,width:String,package_id:String,price:String,year:String,ring_radius:String, photos:String){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // Values go to api.addCigar in that call's own order, not this method's (package_id, price
        // and ring_radius come before score), so a change to either signature must keep each value
        // matched by name.
        api.addCigar(amount,brand_id,cigar_id,content,norms_id,package_id,price,ring_radius,score,tags,width,year,photos)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.resultAdd()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Add and update share this same failure toast text.
                        toast(mContext,"添加失败")
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
    fun cigarUpdate(mContext: CigarAddActivity,amount:String,brand_id:String,id:String,content:String, norms_id:String,score:String, tags:String,width:String,title:String,price:String,year:String,ring_radius:String,photos:String){

        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // The API again takes its own order: content comes before id, and photos comes right after
        // norms_id.
        api.cigarUpdate(amount,brand_id,content,id,norms_id,photos,price,ring_radius,score,tags,title,width,year)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.resultAdd()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        toast(mContext,"添加失败")
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
}
