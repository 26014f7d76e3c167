/*
 * Loads the BrandBean list for a given pid and hands it to CigarVersionStep2Activity.resultTag.
 * The request runs on the IO scheduler and the callback runs on the main thread.
 */
package miderex.app.mvp.impls

import android.content.Context

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.BrandBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarVersionStep2Activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CigarVersionStep2Presenter : BasePresenter<CigarVersionStep2Activity>() {
    /**
     * mContext is typed as Context but is cast to CigarVersionStep2Activity on success, so passing
     * any other Context ends in a ClassCastException when the response arrives.
     */
    fun cigarKinds(mContext: Context,pid:String){
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.cigarKinds(pid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<BrandBean>>>(){
                    override fun onNext(t: BaseResp<ArrayList<BrandBean>>) {
                        super.onNext(t)
                        (mContext as CigarVersionStep2Activity).resultTag(t.data)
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
