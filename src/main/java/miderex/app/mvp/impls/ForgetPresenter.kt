/*
 * Requests an SMS verification code for a phone number and passes the server's message to
 * ForgetActivity through codeResult. The request is signed with a salted double MD5 over the phone
 * number and a timestamp in seconds. It runs on the io scheduler and is observed on the main
 * thread.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.common.BaseConstant
import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.ForgetActivity
import miderex.app.utils.MD5
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ForgetPresenter : BasePresenter<ForgetActivity>() {


    fun getCode(mContext: Context, phone: String) {
        // The timestamp is in seconds, not milliseconds: 12_345_678 ms gives 12345. The same value
        // feeds the sign and is sent with it.
        val timeStamp = System.currentTimeMillis() / 1000
        var sign = MD5.getMD5Code(MD5.getMD5Code(BaseConstant.SALTKEY + phone + timeStamp) + BaseConstant.SALTKEY) //二次MD5加密
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        api.getSmsCode(phone, sign, timeStamp).convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    // mContext must be a ForgetActivity, or the cast below throws
                    // ClassCastException.
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        (mContext as ForgetActivity).codeResult(t.msg)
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
