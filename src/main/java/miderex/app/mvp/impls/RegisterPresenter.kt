/*
 * Requests an SMS verification code and submits a registration through freshly built Retrofit
 * APIs, with the network work on the io scheduler and the results delivered on the main thread.
 * Both methods take a plain Context but cast it to RegisterActivity when a response arrives, so
 * callers must pass that activity or the cast throws ClassCastException.
 */
package miderex.app.mvp.impls

import android.content.Context
import miderex.app.common.BaseConstant
import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.data.bean.UserBean
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.RegisterActivity
import miderex.app.utils.MD5
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 注册P层
 */
class RegisterPresenter : BasePresenter<RegisterActivity>() {
    fun getCode(mContext: Context, phone: String) {
        // The timestamp is in seconds by integer division, so 1234567 ms gives 1234. The same
        // value is both hashed and sent, so the two agree.
        val timeStamp = System.currentTimeMillis() / 1000
        // The token is hashed twice: first MD5 of SALTKEY + phone + timestamp, then SALTKEY is
        // appended to that hex and the whole string is hashed again in the call below.
        val md5Token = MD5.getMD5Code("${BaseConstant.SALTKEY}$phone$timeStamp") + BaseConstant.SALTKEY
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        mApi.getSmsCode(phone, MD5.getMD5Code(md5Token), timeStamp)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        (mContext as RegisterActivity).codeResult(t.msg)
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
     * 注册
     */
    fun register(mContext: Context, pwd: String, phone: String, tradesId: Int, code: String) {
        val mApi = RetrofitFactory().create(ApiInterface::class.java)!!
        // The API takes phone before pwd, the reverse of this method's own parameter order.
        mApi.register(phone, pwd, tradesId, code)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<UserBean>>() {
                    // The whole response, not just its data, goes to registerResult, so any check
                    // of the code is left to the activity.
                    override fun onNext(t: BaseResp<UserBean>) {
                        super.onNext(t)
                        (mContext as RegisterActivity).registerResult(t)
                    }

                    // Every error, whatever its cause, shows the same fixed message.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mContext.toast("账号已存在或验证码输入有误")
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }
}
