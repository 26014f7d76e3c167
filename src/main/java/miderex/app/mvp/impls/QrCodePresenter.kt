/*
 * Fetches QR-code data for QrCodeActivity. The request runs on an io thread, and the response's
 * data is handed to initData on the main thread.
 */
package miderex.app.mvp.impls

import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.QrCodeBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.QrCodeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QrCodePresenter : BasePresenter<QrCodeActivity>() {

    fun qrData(mContext: QrCodeActivity) {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.qrCode()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<QrCodeBean>>() {
                    override fun onNext(t: BaseResp<QrCodeBean>) {
                        super.onNext(t)
                        mContext.initData(t.data)
                    }

                    // On failure, the activity is not called back. Only BaseSubscriber's handling
                    // runs, so initData never receives data from a failed request.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
}
