/*
 * Two requests on a single warehouse item, both identified by id. The first sends an amount and an
 * id to the cigarDown endpoint. The second deletes the item and passes the server's message back
 * to WareHouseDetailsActivity. Both run on the IO scheduler and are observed on the main thread.
 */
package miderex.app.mvp.impls

import android.content.Context

import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.WareHouseDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WareHouseDetailsPresenter : BasePresenter<WareHouseDetailsActivity>(){
    /**
     * The response is handled only by BaseSubscriber's own handlers. No callback reaches the
     * screen, so the caller learns nothing about the result here.
     */
    fun cigarChange(mContext: Context, amount : String, id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .cigarDown(amount, id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(){
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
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
     * Takes the concrete activity type, so resultDelete can be called without a cast.
     */
    fun deleteCigar(mContext : WareHouseDetailsActivity, id : String){
        RetrofitFactory().create(ApiInterface::class.java)!!
                .deleteCigar(id)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>(){
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        // The server message is forwarded for every response; code is not checked,
                        // so the activity must decide from the message whether the delete worked.
                        mContext.resultDelete(t.msg)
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
