/*
 * Shows the user agreement in a WebView, under a title and a back button that closes the screen.
 */
package miderex.app.ui.activity

import android.app.Activity
import android.os.Bundle

import miderex.app.R

import kotlinx.android.synthetic.main.activity_agreement.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * description：用户协议的展示页面
 */
class AgreementActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        initView()
    }

    private fun initView() {
        //标题
        center_txt.setText("用户协议")
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }

        // Math.random makes the query value differ on each load, so the URL changes every time.
        webView.loadUrl("http://app.agreement-host.example/user/user_agreement.html?time=" + Math.random() * 100 + "1")
    }
}
