package miderex.app

import android.webkit.WebView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import miderex.app.ui.activity.LoginActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.WebActivity
import miderex.app.ui.fragment.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The bottom bar's third tab: WebFragment shows an outside site. The WebView is Robolectric's, so
 * the tests read the address it was asked to load.
 */
class WebTest : AppTest() {

    @Test
    fun thirdTabShowsTheSiteAndOpensLinksInWebActivity() {
        login()
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_warehouse)
        val page = main.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single().view!!
        waitFor("the web tab") { page.isShown }
        val web = page.findViewById<WebView>(R.id.mWebView)
        assertEquals(SITE, shadowOf(web).lastLoadedUrl)

        // pull to refresh loads the site again (the test first moves the page elsewhere)
        web.loadUrl("about:blank")
        page.findViewById<SmartRefreshLayout>(R.id.mRefresh).autoRefresh()
        waitFor("the reload") { shadowOf(web).lastLoadedUrl == SITE }

        // a link opens WebActivity, whose back button closes it
        val link = "http://www.cigar-notes.example/notes/2"
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val linked = next(main, WebActivity::class.java)
        assertEquals(link, shadowOf(linked.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        linked.tap(R.id.left_img)
        assertTrue(linked.isFinishing)
    }

    @Test
    fun thirdTabOpensTheLoginScreenWhenLoggedOut() {
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_warehouse)
        next(main, LoginActivity::class.java)
    }

    companion object {
        const val SITE = "http://www.cigar-notes.example/?from=groupmessage&isappinstalled=0"
    }
}
