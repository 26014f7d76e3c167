/*
 * Tests the Me tab of MainActivity, the screens it opens, and the update dialog that MainActivity
 * shows on launch. meTab logs in, opens the tab and waits for the nickname line, and reopenMe
 * blanks that line first so the wait can only pass on a fresh load. serverCall posts form fields
 * straight to the server as a second client, so one user's action can produce data that another
 * user's screen then shows. Checks read both the views and the values that loading stores in
 * BasePreference, and dialogs are found through ShadowDialog.
 */
package miderex.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import miderex.app.common.BasePreference
import miderex.app.ui.activity.AgreementActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.QrCodeActivity
import miderex.app.ui.activity.RegisterActivity
import miderex.app.ui.activity.SettingActivity
import miderex.app.ui.activity.TradeActivity
import miderex.app.ui.activity.UserInfoActivity
import miderex.app.utils.ImageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The Me tab (summary, check-in, unread badge) and what it opens: the profile editor with the
 * trade picker, settings and the agreement, the group QR code; also the update check MainActivity
 * runs.
 */
class MeTest : AppTest() {

    /** Logs in, opens MainActivity's Me tab and waits for its summary. */
    private fun meTab(phone: String = USER, password: String = "test123"): MainActivity {
        login(phone, password)
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_me)
        // The nickname line gains its "ID:" part only once the summary has loaded.
        waitFor("the Me tab") { text(main, R.id.nickname).contains("ID:") }
        return main
    }

    /** Home, then Me again: the tab asks the server afresh. */
    private fun reopenMe(main: MainActivity) {
        // Without blanking, the wait below would pass at once on the text left from the previous
        // load.
        main.findViewById<TextView>(R.id.nickname).text = ""
        main.tap(R.id.lin_view_home)
        main.tap(R.id.lin_view_me)
        waitFor("the Me tab") { text(main, R.id.nickname).contains("ID:") }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** A request straight to the stand-in server, as another user's app would send it. */
    private fun serverCall(vararg fields: Pair<String, String>): JsonObject {
        val connection = URL(server.baseUrl()).openConnection() as HttpURLConnection
        // doOutput makes the request a POST whose body is the form; only the values are
        // URL-encoded, and the keys go as written.
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        // The whole response body is parsed as a single JSON object.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    @Test
    fun meTabShowsTheSummary() {
        val main = meTab(ADMIN, "admin123")
        // The nickname and the ID are separated by two spaces.
        assertEquals("雪茄馆长  ID:100001", text(main, R.id.nickname))
        assertEquals("2 粉丝", text(main, R.id.focus))
        assertTrue(shown(main, R.id.Vip))
        assertEquals("860", text(main, R.id.experience))
        assertEquals("320", text(main, R.id.score))
        // Loading the summary also stores the profile fields in BasePreference.
        assertEquals("1", BasePreference.sex)
        assertEquals("42", BasePreference.age)
        assertEquals("1", BasePreference.trade_id)
        assertEquals("上海市黄浦区", BasePreference.address)
        assertEquals(ADMIN, BasePreference.phone)
    }

    @Test
    fun dailyCheckIn() {
        val main = meTab()
        val signIn = main.findViewById<View>(R.id.SignIn_ll)
        // The spaced label is the not-yet-checked-in state.
        waitFor("the check-in state") { text(main, R.id.SignIn) == "签 到" }
        assertTrue(signIn.isEnabled)
        assertEquals("240", text(main, R.id.experience))
        signIn.performClick()
        waitFor("the check-in") { text(main, R.id.SignIn) == "已签到" }
        // Checking in raises the experience from 240 to 260, that is by 20, and disables the
        // button.
        assertEquals("260", text(main, R.id.experience))
        assertFalse(signIn.isEnabled)

        reopenMe(main)
        // The state and the points come back from the server after the reload, so they are kept,
        // not only shown.
        waitFor("the check-in state") { text(main, R.id.SignIn) == "已签到" }
        assertEquals("260", text(main, R.id.experience))
        assertFalse(signIn.isEnabled)
    }

    @Test
    fun unreadMessageBadge() {
        val main = meTab(ADMIN, "admin123")
        // Neither badge shows at first: not the one on the Me tab, and not the one on the main
        // bar.
        assertFalse(shown(main, R.id.message_red))
        assertFalse(shown(main, R.id.main_message_red))

        // another user likes one of the admin's posts, which leaves him a message
        val token = serverCall("g" to "api", "m" to "Login", "a" to "dologin", "mobile" to USER, "password" to "test123")
            .getAsJsonObject("data").get("access_token").asString
        // Post 8 belongs to the admin, so USER's like leaves the admin a message.
        serverCall("g" to "api", "m" to "posts", "a" to "like", "access_token" to token, "id" to "8")
        reopenMe(main)
        waitFor("the badge") { shown(main, R.id.message_red) }
        assertTrue(shown(main, R.id.main_message_red))
    }

    @Test
    fun editMyProfile() {
        val main = meTab()
        main.tap(R.id.my_info)
        val info = next(main, UserInfoActivity::class.java)
        // The job field shows the trade's name only after the trade list has loaded.
        waitFor("the trade name") { text(info, R.id.job) == "互联网" }
        assertEquals(listOf("老烟枪", "男", "36", USER, "北京市朝阳区"),
            listOf(R.id.nickname, R.id.sex, R.id.age, R.id.phone, R.id.address).map { text(info, it) })

        info.type(R.id.nickname, "老烟枪的雪茄收藏日记")
        info.tap(R.id.sex)
        // The no button of the sex dialog chooses 女, which is saved as sex "2".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirmation_no).performClick()
        assertEquals("女", text(info, R.id.sex))
        info.type(R.id.age, "37")
        info.type(R.id.phone, "13900000022")
        info.type(R.id.address, "杭州市西湖区")
        info.tap(R.id.job)
        // Position 3 is the fourth trade, 教育, which is saved as trade_id "4".
        pickTrade(info, 3)
        assertEquals("教育", text(info, R.id.job))
        info.tap(R.id.change)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mGallery).performClick()
        pickImage(info)
        // The private dialog field holds the image string that the avatar upload sets.
        val avatar = UserInfoActivity::class.java.getDeclaredField("dialog").apply { isAccessible = true }.get(info) as ImageDialog
        // The string stays empty until the upload answers, and saving before that would send no
        // avatar.
        waitFor("the avatar upload") { avatar.getImageString() != "" }
        info.tap(R.id.right_txt)

        waitFor("the save") { info.isFinishing }
        assertEquals("修改成功", toast())
        // The saved values go into BasePreference, with the uploaded image string as imgUrl.
        assertEquals(listOf("老烟枪的雪茄收藏日记", "2", "37", "4", "13900000022", "杭州市西湖区", avatar.getImageString()),
            with(BasePreference) { listOf(nickName, sex, age, trade_id, phone, address, imgUrl) })

        // the Me tab shows what the server now holds; a name over 8 characters is cut
        reopenMe(main)
        // The 10-character name shows as its first 7 characters followed by "...".
        assertEquals("老烟枪的雪茄收...  ID:100002", text(main, R.id.nickname))
        assertFalse(shown(main, R.id.Vip))
        assertEquals("2", BasePreference.sex)
        assertEquals("4", BasePreference.trade_id)
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        login()
        val info = launch(UserInfoActivity::class.java).get()
        info.type(R.id.nickname, "")
        info.tap(R.id.right_txt)
        // An empty nickname is refused before any request is sent, and the screen stays open.
        assertEquals("请填写昵称", toast())
        assertFalse(info.isFinishing)
    }

    @Test
    fun closingTheTradePickerChoosesNothing() {
        val register = launch(RegisterActivity::class.java).get()
        register.tap(R.id.occupation_content)
        val request = shadowOf(register).nextStartedActivityForResult
        // The picker is built from the exact intent RegisterActivity sent, so the result can be
        // routed back to that request.
        val trade = Robolectric.buildActivity(TradeActivity::class.java, request.intent).setup().get()
        waitFor("the trades") { texts(trade.window.decorView).contains("其他") }
        assertTrue(texts(trade.window.decorView).containsAll(listOf("金融", "互联网", "制造业", "教育", "医疗", "餐饮酒店")))
        trade.tap(R.id.right_img)
        assertTrue(trade.isFinishing)
        // The closed picker's result code and intent are passed to RegisterActivity by hand.
        shadowOf(register).receiveResult(request.intent, shadowOf(trade).resultCode, shadowOf(trade).resultIntent)

        register.type(R.id.account_content, "13900000011")
        register.type(R.id.sms_content, "123456")
        register.tap(R.id.submit)
        // With no trade chosen, registration stops at the trade check even though the phone and
        // code are filled in.
        assertEquals("请选择行业", toast())
    }

    @Test
    fun settingsAboutAndAgreement() {
        val main = meTab()
        main.tap(R.id.my_setting)
        val setting = next(main, SettingActivity::class.java)
        // Reads the title and the first row each time it is called, so it shows which page of the
        // screen is up.
        val labels = { listOf(text(setting, R.id.center_txt), text(setting, R.id.setting_one)) }
        assertEquals(listOf("系统设置", "关于雪茄客"), labels())
        // Tapping the first row swaps the same activity to its about page; left_img swaps it back.
        setting.tap(R.id.setting_one)
        assertEquals(listOf("关于雪茄客", "服务协议和隐私政策"), labels())
        setting.tap(R.id.left_img)
        assertEquals(listOf("系统设置", "关于雪茄客"), labels())

        setting.tap(R.id.setting_one)
        // On the about page the first row opens the agreement in a new activity.
        setting.tap(R.id.setting_one)
        val agreement = next(setting, AgreementActivity::class.java)
        assertEquals("用户协议", text(agreement, R.id.center_txt))
        val url = shadowOf(agreement.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The agreement address ends in a time parameter, so only its start is compared.
        assertTrue(url, url.startsWith("http://app.agreement-host.example/user/user_agreement.html?time="))
        agreement.tap(R.id.left_img)
        assertTrue(agreement.isFinishing)

        // Back from the about page returns to settings, and back again finishes the activity.
        setting.onBackPressed()
        assertEquals(listOf("系统设置", "关于雪茄客"), labels())
        setting.onBackPressed()
        assertTrue(setting.isFinishing)
    }

    @Test
    fun updateCheckOffersTheNewerVersion() {
        launch(MainActivity::class.java)
        // Finds the newest shown dialog that has the mSure button, which is the update dialog.
        val update = { ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.mSure) != null } }
        waitFor("the update dialog") { update() != null }
        val dialog = update()!!
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("版本更新", "最新版本：2", "稍后再说", "现在更新")))
        // mSure is the later button, and tapping it dismisses the dialog.
        dialog.findViewById<View>(R.id.mSure).performClick()
        assertFalse(dialog.isShowing)

        // "update now" downloads the package; the stand-in's is no real APK, so the check refuses it,
        // and the dialog closes with 稍后再说 enabled again
        launch(MainActivity::class.java)
        // Each launch shows a new update dialog, so the wait is for one other than the previous
        // dialog.
        waitFor("the update dialog") { update() != dialog }
        val second = update()!!
        // mCancel starts the download.
        second.findViewById<View>(R.id.mCancel).performClick()
        waitFor("the download") { toast() == "下载失败" }
        waitFor("the dialog to close") { !second.isShowing }
        assertTrue(second.findViewById<View>(R.id.mSure).isClickable)

        // the package can't be written (a folder stands where it goes): the same, once more
        File(RuntimeEnvironment.getApplication().cacheDir, "xuejia.apk/kept").apply { parentFile!!.mkdirs(); writeText("") }
        // Resets the toasts so the wait cannot match the toast left from the previous failure.
        ShadowToast.reset()
        launch(MainActivity::class.java)
        waitFor("the update dialog") { update() != second }
        val third = update()!!
        third.findViewById<View>(R.id.mCancel).performClick()
        waitFor("the failed write") { toast() == "下载失败" }
        waitFor("the dialog to close") { !third.isShowing }
        assertTrue(third.findViewById<View>(R.id.mSure).isClickable)
    }

    @Test
    fun aForcedUpdateWaitsForStoragePermission() {
        (stored("version") as JsonObject).apply { addProperty("type", "3"); addProperty("force_ver", "0") }
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*storage)
        val main = launch(MainActivity::class.java).get()
        val update = { ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.mSure) != null } }
        waitFor("the permission request") { shadowOf(main).lastRequestedPermission != null }
        // While the permission is pending, no update dialog shows.
        assertEquals(emptyList<Dialog>(), update())

        // granted: the forced download runs; the stand-in's package is refused, and no dialog is left
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        // Robolectric does not answer a permission request by itself, so the grant is delivered
        // with request code 123.
        main.onRequestPermissionsResult(123, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        waitFor("the download") { toast() == "下载失败" }
        waitFor("the dialog to close") { update().isEmpty() }
    }

    @Test
    fun groupQrCode() {
        val main = meTab()
        main.tap(R.id.my_qrcode)
        val qr = next(main, QrCodeActivity::class.java)
        assertEquals("入群二维码", text(qr, R.id.center_txt))
        val note = qr.findViewById<View>(R.id.tv_note_content)
        // The note's texts arrive after a load, so they are joined and polled.
        waitFor("the group text") { texts(note).joinToString().contains("长按二维码可保存到相册") }
        assertTrue(texts(note).joinToString().contains("扫码加入雪茄客交流群"))

        qr.findViewById<View>(R.id.img_qrCode).performLongClick()
        // The yes button of the long-press dialog saves the code to the album.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirmation_yes).performClick()
        assertEquals("已保存到相册!", toast())

        // a screen turned while its dialog shows goes; the new screen's dialog is its own
        val turned = launch(QrCodeActivity::class.java)
        val again = launch(QrCodeActivity::class.java).get()
        // Both screens must have loaded their codes before either one is long-pressed.
        waitFor("the codes") { listOf(turned.get(), again).all { texts(it.findViewById(R.id.tv_note_content)).isNotEmpty() } }
        turned.get().findViewById<View>(R.id.img_qrCode).performLongClick()
        // The first screen is destroyed while its dialog is up, as when the screen turns.
        turned.pause().stop().destroy()
        again.findViewById<View>(R.id.img_qrCode).performLongClick()
        // A dialog's context wraps the activity it was created for, so the base context shows that
        // the new dialog belongs to the second screen.
        assertSame(again, (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
    }
}
