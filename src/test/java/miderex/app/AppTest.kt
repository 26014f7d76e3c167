package miderex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import miderex.app.common.BaseConstant
import miderex.app.common.BasePreference
import miderex.server.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import java.io.File
import java.time.Duration
import java.util.Base64

/**
 * Base of the app's tests: each test gets a fresh stand-in server (stubs/miderex/server) on a free
 * loopback port, and the app is pointed at it through BaseConstant.BASE_URL, as the start command
 * does. Requests run on RxJava's io threads and answer on the main looper, so [waitFor] runs the
 * main looper (and its clock) until a condition holds.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // BasePreference keeps the first test's preferences for the whole run: start logged out
        BasePreference.isLogin = false
        BasePreference.token = ""
        BasePreference.isFirstOpen = true
        BasePreference.history = ""
        server = StubServer.start(0)
        BaseConstant.BASE_URL = server.baseUrl()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [done] holds (at most 10 s). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Logs in as a seed account through the app's own login request, as J1 does. */
    fun login(phone: String = USER, password: String = "test123") {
        val login = launch(miderex.app.ui.activity.LoginActivity::class.java).get()
        login.findViewById<TextView>(R.id.account_content).text = phone
        login.findViewById<TextView>(R.id.pwd_content).text = password
        login.findViewById<View>(R.id.login).performClick()
        waitFor("login") { BasePreference.isLogin }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup()

    /** The activity that [from] started last, built and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Answers the gallery picker that [host] started (through the TakePhoto stand-in) with a small
     * PNG file, as the system picker would.
     */
    fun pickImage(host: Activity) {
        val request = shadowOf(host).nextStartedActivityForResult ?: throw AssertionError("no picker was started")
        val file = File(host.cacheDir, "pick${System.nanoTime()}.png")
        file.writeBytes(Base64.getDecoder().decode(PNG))
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Every text shown under [view], in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val ADMIN = "13800000001"
        const val USER = "13800000002"
        /** a 2x2 red PNG */
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
    }
}
