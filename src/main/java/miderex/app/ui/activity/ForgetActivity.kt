/*
 * Lets a user start a password reset by entering a phone number and an SMS code, then hands both
 * to ForgetStep2Activity. Typing 11 characters into phone_content enables get_code. A tap on
 * get_code asks the presenter for a code and disables the button. The presenter's answer arrives
 * through codeResult, which starts the countdown that later re-enables get_code. Typing at least 4
 * characters into sms_content enables submit, which checks the phone number and passes both values
 * on through the Intent.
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
import miderex.app.common.BaseActivity
import miderex.app.ext.toast
import miderex.app.mvp.impls.ForgetPresenter
import miderex.app.utils.Utils
import kotlinx.android.synthetic.main.activity_forget.*

class ForgetActivity : BaseActivity<ForgetPresenter>(), View.OnClickListener {

    // Counts down on get_code once codeResult starts it, ticking every second.
    private val timer = object : CountDownTimer(181050, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // The first tick has about 181050 ms left, so 181050 / 1000 - 1 = 180 and the label
            // starts at 180.
            val sec = millisUntilFinished / 1000 - 1
            get_code.text = "$sec 秒"
        }

        override fun onFinish() {
            // Re-enabling here is the only way get_code comes back after a tap, because onClick
            // disabled it.
            get_code.text = "获取短信验证码"
            get_code.isEnabled = true

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        initView()
    }

    private fun initView() {
        // Both buttons start disabled until the text watchers below see enough input.
        get_code.isEnabled = false
        submit.isEnabled = false
        close.setOnClickListener(this)
        submit.setOnClickListener(this)
        get_code.setOnClickListener(this)
        phone_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Needs exactly 11 characters, so a 10th or a 12th character turns the button grey
                // again.
                get_code.isEnabled = s.length == 11
                if (get_code.isEnabled) {
                    get_code.setBackgroundColor(resources.getColor(R.color.btn_pink))
                } else {
                    get_code.setBackgroundColor(resources.getColor(R.color.text_little))
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        sms_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Four or more characters enable submit, and there is no upper limit.
                submit.isEnabled = s.length >= 4
                if (submit.isEnabled) {
                    submit.setBackgroundColor(resources.getColor(R.color.btn_pink))
                } else {
                    submit.setBackgroundColor(resources.getColor(R.color.text_little))
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View?) {
        Utils.hideKeyboard(v!!)
        when (v) {
            close -> {
                finish()
            }
            submit -> {
                val phone = phone_content.text.toString()
                val code = sms_content.text.toString()
                // Utils.judgePhone is checked here again because the 11-character rule only limits
                // the length.
                if (!Utils.judgePhone(phone)) {
                    toast("手机号格式有误")
                    return
                }
                if (code.isNotEmpty()) {
                    val intent = Intent(this, ForgetStep2Activity::class.java)
                    // The keys "mobile" and "code" must match what ForgetStep2Activity reads in
                    // onCreate.
                    intent.putExtra("mobile", phone)
                    intent.putExtra("code", code)
                    startActivity(intent)
                } else {
                    toast("请输入正确的验证码")
                    return
                }

            }
            get_code -> {
                // Disabled before the request, so repeat taps do nothing until the timer's
                // onFinish runs.
                get_code.isEnabled = false
                presenter.getCode(this, phone_content.text.toString())
            }
        }
    }

    // Receives the result of a code request, shows its message, and starts the countdown.
    fun codeResult(msg: String) {
        toast(msg)
        timer.start()
    }
}
