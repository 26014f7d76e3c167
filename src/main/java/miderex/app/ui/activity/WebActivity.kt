/*
 * Shows the address passed as the "url" intent extra in a WebView inside a pull-to-refresh layout.
 * The header has a back icon that closes the screen and a text action that copies the address.
 * onCreate inflates the layout, then initView reads the extra, wires the header, configures the
 * WebView and does the first load through refresh. Each later pull gesture reaches onRefresh,
 * which calls refresh again.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient
import miderex.app.R
import miderex.app.utils.Utils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_webview.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class WebActivity : AppCompatActivity(), OnRefreshListener {

    /**
     * Set once in initView and reused by every reload and by the copy action, so a refresh always
     * returns to the starting address rather than the current page.
     */
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initView()
    }

    fun initView() {
        url = intent.getStringExtra("url")
        center_txt.text = url
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        right_txt.text = "复制网址"
        right_txt.onClick {
            Utils.copyText(this@WebActivity, url)
        }
        //支持javascript
        val settings = this@WebActivity.mWebView.getSettings()
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true //设置此属性,使页面适应手机屏幕
        settings.loadWithOverviewMode = true
        refresh()

        // keep link navigation inside this WebView
        this@WebActivity.mWebView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }
        })
        mRefresh.setOnRefreshListener(this@WebActivity)
    }

    fun refresh() {
        mWebView.loadUrl(url)
        // Ends the refresh indicator as soon as the load is requested, not when the page finishes
        // loading.
        mRefresh.finishRefresh()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        refresh()
    }
}
