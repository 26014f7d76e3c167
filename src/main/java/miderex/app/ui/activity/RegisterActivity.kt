/*
 * Collects a phone number, a password typed twice, an SMS code and a trade choice, checks them
 * locally and hands them to RegisterPresenter. The code button is enabled only while the phone
 * field holds 11 characters; tapping it disables the button and asks the presenter for a code. The
 * presenter then calls codeResult, which starts the countdown. The trade is picked in
 * TradeActivity and comes back through onActivityResult into tradeId. On a successful
 * registerResult the login screen is closed, the returned user data is stored in BasePreference
 * and UserInfoActivity is opened.
 */
package miderex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import miderex.app.R
import miderex.app.common.AppManager
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.UserBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.toast
import miderex.app.mvp.impls.RegisterPresenter
import miderex.app.utils.Utils
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity<RegisterPresenter>(), View.OnClickListener {

    // Stays 0 until a trade is returned from TradeActivity, and submit refuses to register while
    // it is 0.
    private var tradeId: Int = 0
    // Starts true, so the agreement counts as accepted until the user toggles it off.
    private var aggrement_select: Boolean = true
    private var code = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
    }

    private fun initView() {
        // Stays disabled until the text watcher sees exactly 11 characters in the phone field.
        get_code.isEnabled = false

        back.setOnClickListener(this)
        select_agreement.setOnClickListener(this)
        agreement.setOnClickListener(this)
        get_code.setOnClickListener(this)
        occupation_content.setOnClickListener(this)
        submit.setOnClickListener(this)

        account_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            private var temp: CharSequence? = null

            override fun afterTextChanged(s: Editable) {
                // Only the length is checked here; the phone format is checked by Utils.judgePhone
                // at submit.
                get_code.isEnabled = s.length == 11
                if (get_code.isEnabled) {
                    get_code.setBackgroundColor(resources.getColor(R.color.btn_pink))
                } else {
                    get_code.setBackgroundColor(resources.getColor(R.color.text_little))
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // Hides the keyboard on every click before dispatching on the clicked view.
        Utils.hideKeyboard(v!!)
        when (v) {
            back -> {
                finish()
            }
            select_agreement -> {
                aggrement_select = !aggrement_select
                if (!aggrement_select) {
                    select_agreement.setImageResource(R.drawable.login_reg_agreement_nor)
                } else {
                    select_agreement.setImageResource(R.drawable.login_reg_agreement_sel)
                }
            }
            agreement -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
            get_code -> {
                // Disabled at once so repeated taps send no more requests; it is enabled again by
                // the timer's onFinish or by a later edit of the phone field.
                get_code.isEnabled = false
                val phone = account_content.text.toString()
                presenter.getCode(this, phone)
            }
            occupation_content -> {
                // The chosen trade comes back through onActivityResult, which reads it only when
                // the result code is 1001.
                startActivityForResult(Intent(this, TradeActivity::class.java), 1001)
            }
            submit -> {
                val phone = account_content.text.toString()
                val pwd = pwd_content.text.toString()
                val pwd2 = pwd_again_content.text.toString()
                val code = sms_content.text.toString()

                // The checks run in this order and stop at the first failure, each with its own
                // toast; the local code read above shadows the field of the same name.
                if (!aggrement_select) {
                    toast("请先同意协议")
                    return
                }
                if (!Utils.judgePhone(phone)) {
                    toast("手机号格式有误")
                    return
                }
                if (!(pwd == pwd2)) {
                    toast("两次输入的密码不一致")
                    return
                }
                if (tradeId == 0) {
                    toast("请选择行业")
                    return
                }
                // Only emptiness is checked here.
                if (code.length <= 0) {
                    toast("请输入正确的验证码")
                    return
                }
                presenter.register(this, pwd, phone, tradeId, code)
            }
        }
    }

    /**
     * 验证码发送倒计时
     */
    private var timer: CountDownTimer? = object : CountDownTimer(60 * 3L * 1000 + 1050, 1000) {
        // Runs for 181,050 ms and ticks every second, so the first tick at about 181,050 ms left
        // shows 181 - 1 = 180 seconds.
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            get_code.text = "${millisUntilFinished / 1000 - 1} 秒"
        }

        // Restores the button label and enables the button so a new code can be requested.
        override fun onFinish() {
            get_code.text = "获取短信验证码"
            get_code.isEnabled = true
        }
    }

    // Called after a code request; it shows the message and starts the countdown whatever the
    // message says.
    fun codeResult(msg: String) {
        toast(msg)
        timer!!.start()
    }

    // A reply code of 1 means success; any other code only shows the message.
    fun registerResult(t: BaseResp<UserBean>) {
        toast(t.msg)
        if (t.code == 1) {
            /**关闭登录页*/
            AppManager.getInstance().closeActivityByName("miderex.app.ui.activity.LoginActivity")

            // Stores the session fields from the reply together with the tradeId selected on this
            // screen, and sets the three refresh flags to true.
            BasePreference.isLogin = true
            BasePreference.uid = t.data.uid
            BasePreference.nickName = t.data.user_nicename
            BasePreference.imgUrl = t.data.avatar
            BasePreference.userType = t.data.user_type
            BasePreference.tokenOverdue = t.data.token
            BasePreference.token = t.data.access_token
            BasePreference.trade_id = tradeId.toString()
            BasePreference.isFreshHome = true
            BasePreference.isFreshScore = true
            BasePreference.isWareFresh = true
            startActivity(Intent(this, UserInfoActivity::class.java))
            finish()
        }
    }

    // Branches on resultCode, not requestCode. On 1001 the extras tradeId, a numeric string parsed
    // to Int, and tradeString must both be present.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            1001 -> {
                tradeId = data!!.getStringExtra("tradeId").toInt()
                occupation_content.text = data!!.getStringExtra("tradeString")
            }
        }
    }
}
