package miderex.app

import android.view.View
import android.widget.TextView
import miderex.app.common.BasePreference
import miderex.app.ui.activity.LoadingActivity
import miderex.app.ui.activity.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: LoadingActivity, the first-run agreement popup, the splash advert, then
 * MainActivity with the home tab. Run alone, it prints what each screen shows.
 */
class AppStartTest : AppTest() {

    @Test
    fun firstRunAgreementLeadsToTheHomeFeed() {
        val loading = launch(LoadingActivity::class.java)
        loading.windowFocusChanged(true)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        println("LoadingActivity popup: " + texts(popup.contentView))
        popup.contentView.findViewById<TextView>(R.id.yes).performClick()
        assertFalse(popup.isShowing)
        assertFalse(BasePreference.isFirstOpen)

        // the splash advert counts down from 3, then MainActivity opens
        waitFor("the splash advert") { texts(loading.get().window.decorView).contains("跳过 3") }
        waitFor("MainActivity") { shadowOf(loading.get()).peekNextStartedActivity() != null }
        val main = next(loading.get(), MainActivity::class.java)
        waitFor("the home feed") { main.findViewById<View>(R.id.mRecycleView)?.let { texts(it).size > 3 } == true }
        println("MainActivity: " + texts(main.window.decorView))
        assertTrue(texts(main.window.decorView).any { it.contains("雪茄") })
    }

    @Test
    fun backOnTheAgreementLeavesTheAppUnanswered() {
        val loading = launch(LoadingActivity::class.java)
        loading.windowFocusChanged(true)
        // what the back key does to the focusable popup
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.dismiss()
        assertTrue(loading.get().isFinishing)
        assertTrue(BasePreference.isFirstOpen)
    }
}
