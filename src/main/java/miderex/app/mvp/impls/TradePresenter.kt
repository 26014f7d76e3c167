/*
 * Loads the list returned by myTrade on the RxJava IO scheduler and hands it, on the Android main
 * thread, to TradeActivity.initData.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.TradeBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.TradeActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class TradePresenter : BasePresenter<TradeActivity>() {
    /**
     * The Context must be a TradeActivity because onNext casts it before calling initData;
     * onComplete and onError add nothing beyond BaseSubscriber, and the subscriber is not given
     * the presenter's disposables.
     */
    fun myTrade(mContext: Context) {
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.myTrade().convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<TradeBean>>>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onNext(t: BaseResp<ArrayList<TradeBean>>) {
                        super.onNext(t)
                        (mContext as TradeActivity).initData(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }
}
