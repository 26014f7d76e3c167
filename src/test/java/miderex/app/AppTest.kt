package miderex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import miderex.app.common.BaseConstant
import miderex.app.common.BasePreference
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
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
            settle()
            val late = System.currentTimeMillis() > end
            // what is looked at may not be there yet (a fragment added once its content arrives)
            if (try { done() } catch (e: RuntimeException) { if (late) throw e else false }) return
            if (late) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Runs 50 ms of the main looper. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Logs in as a seed account through the app's own login request. */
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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun list(host: View): RecyclerView = host.findViewById(R.id.mRecycleView)

    /** Row [i] of [list], scrolled into view and laid out afresh. */
    fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        list.measure(exactly(list.width), exactly(list.height))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    /** The texts of every row of [list]. */
    fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { texts(row(list, it)) }

    /** Calls the stand-in server directly, as another phone would (a form POST), to make or read test data. */
    fun call(query: String, vararg fields: Pair<String, String>): JsonObject {
        val connection = URL(server.baseUrl() + "?g=api&" + query).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out -> out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    /** The data of a server answer to [query]. */
    fun api(query: String): JsonObject = call(query)["data"].asJsonObject

    /** A token for the seed account [phone], from the server's login. */
    fun token(phone: String = USER): String = call("m=Login&a=dologin", "mobile" to phone,
        "password" to if (phone == ADMIN) "admin123" else "test123").getAsJsonObject("data")["access_token"].asString

    /** The stand-in Store's field [name], for data that no request can set up. */
    fun stored(name: String): Any? = listOf("api", "store", name)
        .fold(server as Any?) { o, f -> o!!.javaClass.getDeclaredField(f).apply { isAccessible = true }.get(o) }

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
