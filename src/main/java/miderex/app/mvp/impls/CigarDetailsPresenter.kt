/*
 * Fetches the score data for one cigar id and shows it on the details screen. The request runs on
 * the io scheduler, and the result is delivered on the main thread to
 * CigarDetailsActivity.myScoreResult.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.myScoreBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CigarDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CigarDetailsPresenter : BasePresenter<CigarDetailsActivity>() {

    /**
     * Accepts a plain Context but casts it to CigarDetailsActivity on success. Callers must
     * therefore pass that activity, or onNext throws a ClassCastException.
     */
    fun myScore(mContext: Context,cigarId: String){
        val apiService = RetrofitFactory().create(ApiInterface::class.java)!!
        apiService.myScore(cigarId)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<myScoreBean>>() {

                    override fun onNext(t: BaseResp<myScoreBean>) {
                        super.onNext(t)
                        (mContext as CigarDetailsActivity).myScoreResult(t.data)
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
