/*
 * Robolectric tests that drive the account screens through their views against the test server,
 * whose server.smsCode supplies SMS codes: logging in and refused logins, registration with a code
 * and a chosen trade, the two-step password reset, logout, phone binding and an expired token.
 * Each test checks toasts and the values left in BasePreference. The type, tap and pickTrade
 * helpers at the end are shared with MeTest; pickTrade must run right after its host has started
 * TradeActivity for a result.
 */
package miderex.app

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import miderex.app.common.BasePreference
import miderex.app.ui.activity.BIndThirdActivity
import miderex.app.ui.activity.ForgetActivity
import miderex.app.ui.activity.ForgetStep2Activity
import miderex.app.ui.activity.LoginActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.RegisterActivity
import miderex.app.ui.activity.TradeActivity
import miderex.app.ui.activity.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Accounts: log in, register, reset a forgotten password, log out. */
class AccountTest : AppTest() {

    /** The login screen a gated bottom-bar button opens while logged out. */
    private fun loginScreen(): LoginActivity {
        // While logged out the Me tab opens LoginActivity instead of switching tabs.
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_me)
        return next(main, LoginActivity::class.java)
    }

    @Test
    fun logInWithPhoneAndPassword() {
        val login = loginScreen()
        login.type(R.id.account_content, ADMIN)
        login.type(R.id.pwd_content, "admin123")
        login.tap(R.id.login)
        // Login closes the screen on success, so waiting for isFinishing covers the network round
        // trip.
        waitFor("login") { login.isFinishing }
        assertEquals("登录成功", toast())
        assertTrue(BasePreference.isLogin)
        assertEquals("1", BasePreference.uid)
        assertEquals("雪茄馆长", BasePreference.nickName)
        assertEquals("1", BasePreference.userType)
        assertTrue(BasePreference.token.isNotEmpty())
    }

    @Test
    fun shortPhoneEmptyOrWrongPasswordStayLoggedOut() {
        val login = loginScreen()
        // Ten digits fail the phone check before the password is looked at.
        login.type(R.id.account_content, "1380000000")
        login.type(R.id.pwd_content, "test123")
        login.tap(R.id.login)
        assertEquals("请输入正确的手机号", toast())

        login.type(R.id.account_content, USER)
        // A password of spaces only counts as empty.
        login.type(R.id.pwd_content, "  ")
        login.tap(R.id.login)
        assertEquals("密码不能为空", toast())

        login.type(R.id.pwd_content, "wrong")
        login.tap(R.id.login)
        // The wrong password's answer is whatever toast replaces the previous one; its text is not
        // fixed here.
        waitFor("the refusal") { toast() != "密码不能为空" }
        assertFalse(BasePreference.isLogin)
        assertFalse(login.isFinishing)
    }

    @Test
    fun registerWithSmsCodeAndTrade() {
        val login = loginScreen()
        login.tap(R.id.register)
        val register = next(login, RegisterActivity::class.java)
        val getCode = register.findViewById<View>(R.id.get_code)
        register.type(R.id.account_content, "1390000001")
        // Get-code is enabled only once the number has eleven digits.
        assertFalse(getCode.isEnabled)
        register.type(R.id.account_content, "13900000011")
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        waitFor("the code") { toast() == "验证码已发送" }
        // The code comes from server.smsCode for this number.
        register.type(R.id.sms_content, server.smsCode("13900000011"))
        register.type(R.id.pwd_content, "secret9")
        register.type(R.id.pwd_again_content, "secret9")
        register.tap(R.id.occupation_content)
        // Trade position 2 is 制造业, stored as trade_id 3 below.
        pickTrade(register, 2)
        assertEquals("制造业", register.findViewById<TextView>(R.id.occupation_content).text.toString())
        register.tap(R.id.submit)

        waitFor("the registration") { register.isFinishing }
        assertEquals("注册成功", toast())
        // A successful registration also finishes the login screen under it.
        assertTrue(login.isFinishing)
        assertTrue(BasePreference.isLogin)
        assertEquals("3", BasePreference.trade_id)
        // The default nickname carries the number's last four digits, 0011.
        assertEquals("茄友0011", BasePreference.nickName)
        next(register, UserInfoActivity::class.java)
    }

    @Test
    fun differentPasswordsAreRefused() {
        val register = launch(RegisterActivity::class.java).get()
        register.type(R.id.account_content, "13900000011")
        register.type(R.id.sms_content, "123456")
        register.type(R.id.pwd_content, "secret9")
        register.type(R.id.pwd_again_content, "secret8")
        register.tap(R.id.submit)
        // Asserted without waiting, so the mismatch is caught on the tap itself.
        assertEquals("两次输入的密码不一致", toast())
        assertFalse(register.isFinishing)
        assertFalse(BasePreference.isLogin)
    }

    @Test
    fun resetForgottenPasswordInTwoSteps() {
        val login = loginScreen()
        login.tap(R.id.forger_pwd)
        val forget = next(login, ForgetActivity::class.java)
        forget.type(R.id.phone_content, USER)
        forget.tap(R.id.get_code)
        waitFor("the code") { toast() == "验证码已发送" }
        val submit = forget.findViewById<View>(R.id.submit)
        // Submit stays disabled until an SMS code is typed.
        assertFalse(submit.isEnabled)
        forget.type(R.id.sms_content, server.smsCode(USER))
        assertTrue(submit.isEnabled)
        submit.performClick()

        val step2 = next(forget, ForgetStep2Activity::class.java)
        step2.type(R.id.pwd_1, "newpass1")
        // The trailing space still matches newpass1, so the comparison ignores it.
        step2.type(R.id.pwd_2, "newpass1 ")
        step2.tap(R.id.submit)
        waitFor("the reset") { step2.isFinishing }
        assertEquals("密码修改成功", toast())
        // Finishing step 2 also closes the first step.
        assertTrue(forget.isFinishing)

        login(USER, "newpass1")
        // USER is uid 2, so logging in with the new password proves the reset.
        assertEquals("2", BasePreference.uid)
    }

    @Test
    fun differentNewPasswordsAreRefused() {
        // Step 2 can be opened directly with the mobile and code extras step 1 would pass.
        val step2 = launch(ForgetStep2Activity::class.java,
            Intent().putExtra("mobile", USER).putExtra("code", "123456")).get()
        step2.type(R.id.pwd_1, "newpass1")
        step2.type(R.id.pwd_2, "newpass2")
        step2.tap(R.id.submit)
        assertEquals("两次输入的密码不一致", toast())
        assertFalse(step2.isFinishing)
    }

    @Test
    fun logOutFromTheMeTab() {
        login()
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_me)
        // Logged in, the Me tab switches in place and starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        val logout = main.findViewById<View>(R.id.logout)
        waitFor("the Me tab") { logout.isShown }
        logout.performClick()
        // Logout clears isLogin and empties the token, then the main screen returns to the home
        // tab.
        assertFalse(BasePreference.isLogin)
        assertEquals("", BasePreference.token)
        waitFor("the home tab") { !logout.isShown }

        main.tap(R.id.lin_view_me)
        next(main, LoginActivity::class.java)
    }

    @Test
    fun bindingAPhoneWaitsForTheAgreement() {
        val bind = launch(BIndThirdActivity::class.java).get()
        bind.type(R.id.phone_content, "13900000011")
        bind.type(R.id.sms_content, "123456")
        bind.tap(R.id.occupation_content)
        pickTrade(bind, 2)
        // One tap on the agreement box leaves it unaccepted, so submit is refused.
        bind.tap(R.id.select_agreement)
        bind.tap(R.id.submit)
        assertEquals("请先同意协议", toast())
    }

    @Test
    fun anExpiredLoginLogsOut() {
        login()
        // The server rejects this token, so the Me tab's request brings the expiry toast and a
        // logout.
        BasePreference.token = "expired"
        val main = launch(MainActivity::class.java).get()
        main.tap(R.id.lin_view_me)
        waitFor("the logout") { toast() == "登录状态已到期，请重新登录" }
        assertFalse(BasePreference.isLogin)
        assertEquals("", BasePreference.token)
    }
}

// Helpers shared with MeTest.

internal fun Activity.type(id: Int, s: String) {
    // setText rather than key events; TextWatchers on the field are still notified.
    findViewById<TextView>(id).text = s
}

internal fun Activity.tap(id: Int) {
    // performClick runs the click listener at once, with no touch events.
    findViewById<View>(id).performClick()
}

/** Picks the trade at [position] in the TradeActivity that [host] opened for a result. */
internal fun AppTest.pickTrade(host: Activity, position: Int) {
    // Takes the next pending start-for-result from host; a host that started none makes request
    // null and the next line throw.
    val request = shadowOf(host).nextStartedActivityForResult
    // TradeActivity is built from the very intent host sent, so it sees the extras that screen
    // passed.
    val trade = Robolectric.buildActivity(TradeActivity::class.java, request.intent).setup().get()
    val grid = trade.findViewById<RecyclerView>(R.id.mRecycleView)
    // The row must be bound before its content view can be clicked.
    waitFor("the trades") { grid.findViewHolderForAdapterPosition(position) != null }
    grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.content).performClick()
    assertTrue(trade.isFinishing)
    // Feeds TradeActivity's result back to host as the system would, which fills
    // occupation_content.
    shadowOf(host).receiveResult(request.intent, shadowOf(trade).resultCode, shadowOf(trade).resultIntent)
}
