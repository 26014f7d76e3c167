/*
 * Receives the WeChat SDK's callbacks for a login request and turns a successful authorisation
 * into a stored WeChat profile. The SDK is handed the launching intent and calls back onResp. A
 * successful response with the expected state starts a two-step chain: getToken exchanges the auth
 * code for an openid and access token, then getUserInfo fetches the profile, writes it to
 * BasePreference and finishes the activity. Every other outcome finishes straight away. Both
 * network calls run on the io scheduler and deliver their results on the main thread.
 */
package miderex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import miderex.app.application.BaseApplication
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.WeChatBean
import miderex.app.data.bean.WeChatUserInfoBean
import miderex.app.ext.convert
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Shared IWXAPI instance held by BaseApplication, read once when the activity is constructed.
     */
    val api: IWXAPI

    init {
        api = BaseApplication.api
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // handleIntent parses the intent and dispatches to onReq or onResp on this handler.
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    /**
     * First step of the chain; its WeChatBean result supplies the openid and access_token that
     * getUserInfo needs.
     */
    fun getToken(code: String) {
        RetrofitFactory().create(ApiInterface::class.java, "wechat")!!
                .wechat(code).convert().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : BaseSubscriber<WeChatBean>() {
                    override fun onNext(t: WeChatBean) {
                        super.onNext(t)
                        getUserInfo(t.openid, t.access_token)

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        finish()
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    /**
     * This onNext finishes the activity on success; onError finishes it on a failure.
     */
    fun getUserInfo(openid: String, access_token: String) {
        RetrofitFactory().create(ApiInterface::class.java, "wechat")!!
                .wechatUserInfo(openid, access_token).convert().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : BaseSubscriber<WeChatUserInfoBean>() {
                    override fun onNext(t: WeChatUserInfoBean) {
                        super.onNext(t)
                        // Marks WeChat as registered and keeps the avatar URL, openid and nickname
                        // for use elsewhere through BasePreference.
                        BasePreference.wechatRegister = true
                        BasePreference.wechatAvatar = t.headimgurl
                        BasePreference.wechatOpenId = t.openid
                        BasePreference.wechatNickName = t.nickname
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        finish()
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response gives a null errCode, which falls to the else branch and finishes.
        when (baseResp?.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> finish()

            BaseResp.ErrCode.ERR_USER_CANCEL -> finish()

            BaseResp.ErrCode.ERR_OK -> try {
                // A response that is not a SendAuth.Resp throws ClassCastException here; the catch
                // below then finishes the activity.
                var authResp = baseResp as SendAuth.Resp
                // Only continue for the login request this app started
                if (authResp.state == "xuejia_wechat_login") {
                    getToken(authResp.code.toString())
                } else {
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }

            else -> finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent rather than the original.
        setIntent(intent)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the returned data to the SDK, which may dispatch it to onReq or onResp.
        api.handleIntent(data, this)
    }
}
