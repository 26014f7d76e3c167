/*
 * Finishes the password reset by taking a new password twice and sending it, with the phone number
 * and SMS code from ForgetActivity, to the presenter. onCreate reads the two values from the
 * Intent into phone and code. Watchers on both password fields keep submit enabled only while both
 * are non-empty. The presenter's answer comes back through changeResult, which closes both screens
 * on success.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import miderex.app.R
import miderex.app.common.AppManager
import miderex.app.common.BaseActivity
import miderex.app.ext.toast
import miderex.app.mvp.impls.ForgetStep2Presenter
import miderex.app.utils.Utils
import kotlinx.android.synthetic.main.activity_forget2.*

class ForgetStep2Activity : BaseActivity<ForgetStep2Presenter>(), View.OnClickListener {

    // These are filled from the Intent extras "mobile" and "code" and used only when changePwd is
    // sent.
    var phone = ""
    var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget2)
        initView()
        phone = intent.getStringExtra("mobile")
        code = intent.getStringExtra("code")
    }

    private fun initView() {
        submit.isEnabled = false
        close.setOnClickListener(this)
        submit.setOnClickListener(this)
        pwd_1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each watcher also checks the other field, so submit is right whichever field is
                // typed last.
                submit.isEnabled = s.length > 0 && pwd_2.text.isNotEmpty()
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
        pwd_2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                submit.isEnabled = s.length > 0 && pwd_1.text.isNotEmpty()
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
                // Both entries are trimmed before comparing, so "abc " and "abc" match and "abc"
                // is sent.
                val pwd = pwd_1.text.trim().toString()
                if (pwd == pwd_2.text.trim().toString()) {
                    presenter.changePwd(this, phone, pwd, code)
                } else {
                    toast("两次输入的密码不一致")
                }
            }
        }
    }

    // A status of 1 counts as success, and any other status only shows msg and keeps this screen
    // open for another try.
    fun changeResult(status: Int, msg: String) {
        toast(msg)
        if (status == 1) {
            // The fully qualified class name must match ForgetActivity, or that screen stays on
            // the back stack after this one finishes.
            AppManager.getInstance().closeActivityByName("miderex.app.ui.activity.ForgetActivity")
            finish()
        }
    }
}
