/*
 * Binds a phone number and a chosen trade to the account, as a step after login. Typing exactly 11
 * digits enables the SMS button, which sends a signed code request and starts a 180-second
 * countdown when a response arrives. The trade is picked in TradeActivity and comes back through
 * onActivityResult into tradeId. Submit checks the phone, trade, code and agreement in turn, then
 * sends them; on success it closes the login screen, sets the login and refresh flags in
 * BasePreference and opens UserInfoActivity.
 */
package miderex.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import miderex.app.R
import miderex.app.common.AppManager
import miderex.app.common.BaseConstant
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.utils.MD5
import miderex.app.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bind_third.*

class BIndThirdActivity: Activity(), View.OnClickListener {

    // Stays 0 until onActivityResult stores a picked trade, so submit uses 0 to mean no trade was
    // chosen.
    private var tradeId = 0
    // Starts as agreed and flips on each tap of the agreement icon; submit refuses to send while
    // it is false.
    private var aggrement_select = true

    // The countdown is started only from a successful SMS response and re-enables the button when
    // it ends.
    private var timer: CountDownTimer? = object : CountDownTimer(181050, 1000) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division minus one shows whole seconds left, so the first tick near 181050
            // ms shows 181 - 1 = 180.
            get_code.text = (millisUntilFinished / 1000 - 1).toString() + " 秒"
        }

        override fun onFinish() {
            get_code.text = "获取短信验证码"
            get_code.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_third)

        select_agreement.setOnClickListener(this)
        occupation_content.setOnClickListener(this)
        agreement.setOnClickListener(this)
        submit.setOnClickListener(this)
        close.setOnClickListener(this)

        // The SMS button stays off until the phone watcher sees a full-length number.
        get_code.isEnabled = false
        get_code.setOnClickListener(this)
        phone_content.addTextChangedListener(object : TextWatcher {
            private var temp: CharSequence? = null
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only a length of exactly 11 enables the button, so 10 or 12 characters leave it
                // disabled and grey.
                get_code.isEnabled = s.length == 11

                if (get_code.isEnabled) {
                    get_code.setBackgroundColor(resources.getColor(R.color.btn_pink))
                } else {
                    get_code.setBackgroundColor(resources.getColor(R.color.text_little))
                }
            }
        })
    }

    override fun onClick(view: View?) {
        when (view) {
            get_code -> {

                // Disabled at once so repeated taps cannot send several requests while one is
                // pending.
                get_code.isEnabled = false

                val phone = phone_content.text.toString()
                // The timestamp is in seconds, and the same value goes into both the signature and
                // the request, so the server can check one against the other.
                val timestamp = System.currentTimeMillis() / 1000
                // Request signature: double MD5 over salt, phone number and timestamp
                val md5 = MD5.getMD5Code(MD5.getMD5Code(BaseConstant.SALTKEY + phone + timestamp) + BaseConstant.SALTKEY)

                RetrofitFactory().create(ApiInterface::class.java)!!
                        .getSmsCode(phone, md5,timestamp)
                        .convert()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : BaseSubscriber<BaseResp<String>>() {

                            override fun onNext(t: BaseResp<String>) {
                                super.onNext(t)

                                toast(t.msg)
                                // The countdown begins only after a response arrives, not when the
                                // button is tapped.
                                timer!!.start()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })

            }
            select_agreement -> {
                aggrement_select = !aggrement_select
                if (!aggrement_select)
                    select_agreement.setImageResource(R.drawable.login_reg_agreement_nor)
                else
                    select_agreement.setImageResource(R.drawable.login_reg_agreement_sel)
            }
            agreement -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
            occupation_content -> {
                // Request code 1001 starts the trade picker; its answer is handled in
                // onActivityResult.
                startActivityForResult(Intent(this, TradeActivity::class.java), 1001)
            }
            close -> {
                finish()
            }
            submit -> {
                val phone = phone_content.text.toString().trim()

                val sms_code = sms_content.text.toString().trim()

                // The checks run in order, and only the first one that fails shows its message, so
                // a bad phone number hides every later problem.
                when {
                    !Utils.judgePhone(phone) -> toast("手机号格式有误")
                    tradeId == 0 -> toast("请选择行业")
                    sms_code.isEmpty() -> toast("请输入正确的验证码")
                    !aggrement_select -> toast("请先同意协议")
                    else -> RetrofitFactory().create(ApiInterface::class.java)!!
                            .finishInfo(phone, tradeId.toString(), sms_code)
                            .convert()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : BaseSubscriber<BaseResp<String>>() {

                                override fun onNext(t: BaseResp<String>) {
                                    super.onNext(t)

                                    // The login screen is closed by its full class name so that
                                    // going back from the next screen cannot return to it.
                                    AppManager.getInstance().closeActivityByName("miderex.app.ui.activity.LoginActivity")
                                    // These flags mark the user as logged in and tell the home,
                                    // score and ware screens to reload next time they are shown.
                                    BasePreference.isLogin = true
                                    BasePreference.trade_id = tradeId.toString()
                                    BasePreference.isFreshHome = true
                                    BasePreference.isFreshScore = true
                                    BasePreference.isWareFresh = true

                                    startActivity(Intent(this@BIndThirdActivity, UserInfoActivity::class.java))
                                    // Finishing here keeps this binding step out of the back
                                    // stack.
                                    finish()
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
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is compared with 1001, the same number used as the request code when the
        // picker is started.
        if (resultCode == 1001) {
            // The trade id arrives as a string extra and is parsed to an Int, so any nonzero value
            // lets submit pass its trade check.
            tradeId = data!!.getStringExtra("tradeId").toInt()
            occupation_content.text = data.getStringExtra("tradeString")
        }
    }
}
