/*
 * Shows one fixed web page inside a pull-to-refresh layout, under a title bar that displays the
 * page address and offers a button to copy it. onViewCreated fills the title bar, turns on
 * JavaScript and wide-viewport scaling, and loads the page through refresh(). It then installs a
 * client that sends every link navigation to WebActivity. Last, it registers the fragment as the
 * refresh listener, so each pull reloads the same address.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.mvp.impls.ScorePresenter
import miderex.app.ui.activity.WebActivity
import miderex.app.utils.Utils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_webview.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class WebFragment : BaseFragment<ScorePresenter>(), OnRefreshListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.run {
            center_txt.text = "http://www.cigar-notes.example/?from=groupmessage&isappinstalled=0"
            left_img.setImageResource(R.drawable.xj_nav_back_black)
            // The back icon is assigned and then hidden, so no back button shows on this screen.
            left_img.visibility = View.GONE
            right_txt.text = "复制网址"
            right_txt.onClick {
                // activity!! throws if the fragment is no longer attached when the button is
                // tapped.
                Utils.copyText(activity!!, "http://www.cigar-notes.example/?from=groupmessage&isappinstalled=0")
            }
        }
        mWebView.apply {
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
        }
        refresh()
        // Links are opened in a separate WebActivity instead of inside this page
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                val intent = Intent(activity!!, WebActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
                // Returning true stops the WebView from loading the url itself. A null url reaches
                // WebActivity as a null "url" extra.
                return true
            }
        }
        mRefresh.setOnRefreshListener(this)
    }

    fun refresh() {
        // Every refresh reloads the starting address, not whatever page is currently shown.
        mWebView.loadUrl("http://www.cigar-notes.example/?from=groupmessage&isappinstalled=0")
        mRefresh.finishRefresh()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        refresh()
    }
}
