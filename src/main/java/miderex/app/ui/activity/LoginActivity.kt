/*
 * Runs the sign-in screen, with two routes: account and password, or WeChat authorization. Clicks
 * go through onClick, which either checks the input and calls presenter.Login or sends an auth
 * request to the WeChat app. On the WeChat route, onResume later sees a BasePreference flag and
 * calls presenter.WechatLogin. loginResult and wechatResult copy a returned UserBean into
 * BasePreference, set the refresh flags and close the screen on success.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import miderex.app.R
import miderex.app.application.BaseApplication
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.UserBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.toast
import miderex.app.mvp.impls.LoginPresenter
import miderex.app.utils.Utils

import com.tencent.mm.opensdk.modelmsg.SendAuth

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity<LoginPresenter>(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the call, so coming back to this screen again does not
        // repeat the WeChat login.
        if (BasePreference.wechatRegister) {
            presenter.WechatLogin(this)
            BasePreference.wechatRegister = false
        }
    }

    private fun initView() {
        close.setOnClickListener(this)
        register.setOnClickListener(this)
        forger_pwd.setOnClickListener(this)
        login.setOnClickListener(this)
        wechat.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The `!!` throws if the view is null. The keyboard is hidden for every click, including
        // the close button.
        Utils.hideKeyboard(v!!)
        if (v == close) {
            finish()
        } else if (v == register) {
            startActivity(Intent(this, RegisterActivity::class.java))
        } else if (v == forger_pwd) {
            startActivity(Intent(this, ForgetActivity::class.java))
        } else if (v == login) {
            val account = account_content.text.trim().toString()
            val pwd = pwd_content.text.trim().toString()
            // The account is trimmed and must be at least 11 characters. For example, a
            // 10-character entry gets a toast and no request is sent.
            if (account.isNullOrEmpty() || account.length < 11) {
                toast("请输入正确的手机号")
                return
            }
            // Only a non-empty trimmed password reaches presenter.Login.
            if (pwd.isNullOrEmpty()) {
                toast("密码不能为空")
                return
            } else {
                presenter.Login(this, account, pwd)
            }
        } else if (v == wechat) {
            val api = BaseApplication.api
            // If the WeChat app is missing, only a toast is shown and no request is sent.
            if (api.isWXAppInstalled) {
                val req = SendAuth.Req()
                // This sends a SendAuth request with a user-info scope and a fixed state string.
                // The result does not come back through this method.
                req.scope = "snsapi_userinfo"
                req.state = "xuejia_wechat_login"
                api.sendReq(req)
            } else
                toast("您的设备未安装微信客户端")
        }
    }

    fun loginResult(t: BaseResp<UserBean>) {
        // The server message is toasted whatever the code is. Only code 1 stores the session and
        // closes the screen; any other code leaves the form open.
        toast(t.msg)
        if (t.code == 1) {
            BasePreference.isLogin = true
            BasePreference.uid = t.data.uid
            BasePreference.nickName = t.data.user_nicename
            BasePreference.imgUrl = t.data.avatar
            BasePreference.userType = t.data.user_type
            // The response's token goes into tokenOverdue, and access_token goes into token.
            BasePreference.tokenOverdue = t.data.token
            BasePreference.token = t.data.access_token
            // These three flags are set together on every successful login.
            BasePreference.isFreshHome = true
            BasePreference.isFreshScore = true
            BasePreference.isWareFresh = true
            finish()
        }
    }

    fun wechatResult(t: BaseResp<UserBean>) {
        // Only a non-null, non-empty mobile marks the user as logged in and closes this screen.
        if (t.data.mobile != null && t.data.mobile != "") {
            BasePreference.isLogin = true
            BasePreference.uid = t.data.uid
            BasePreference.nickName = t.data.user_nicename
            BasePreference.imgUrl = t.data.avatar
            BasePreference.userType = t.data.user_type
            BasePreference.tokenOverdue = t.data.token
            BasePreference.token = t.data.access_token
            BasePreference.isFreshHome = true
            BasePreference.isFreshScore = true
            BasePreference.isWareFresh = true
            finish()
        } else {
            // Identity and tokens are stored, but isLogin stays unchanged. BIndThirdActivity opens
            // on top, and this screen is not finished.
            BasePreference.uid = t.data.uid
            BasePreference.nickName = t.data.user_nicename
            BasePreference.imgUrl = t.data.avatar
            BasePreference.userType = t.data.user_type
            BasePreference.tokenOverdue = t.data.token
            BasePreference.token = t.data.access_token
            startActivity(Intent(this, BIndThirdActivity::class.java))
        }
    }


    // This only delegates to super, so no request code is handled here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
