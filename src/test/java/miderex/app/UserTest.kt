/*
 * Exercises another user's profile (OtherActivity), the follows list of MyQuestionActivity and the
 * tabs of MyMessageActivity against the seeded server, often preparing data first by direct server
 * calls with other accounts' tokens. Screens keep their pages in mStack; page reads the list
 * inside a page's view, and started pops the last intent an activity started and checks its class.
 * Each action finishes only after the server replies, so results are polled with waitFor, and
 * effects the screen does not show, such as a ban or a sent message, are checked by calling the
 * server again.
 */
package miderex.app

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.MyMessageActivity
import miderex.app.ui.activity.MyQuestionActivity
import miderex.app.ui.activity.OtherActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.utils.DenounceDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Another user's profile and its options, the users I follow and a private message to
 * one of them, the blacklist, and my messages with the private chat and the admins' reports.
 */
class UserTest : AppTest() {

    /**
     * Needs the fragment's view, so the page must already be created by its pager.
     */
    private fun page(fragment: Fragment): RecyclerView = list(fragment.view!!)

    /** The activity that [from] started last, without building it. */
    private fun started(from: Activity, cls: Class<*>): Intent {
        // nextStartedActivity removes what it returns; a missing start fails with a clear message
        // instead of a null error.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    @Test
    fun anotherUsersProfileShowsTheirPicturesAndQuestionsAndTheOptions() {
        login(ADMIN, "admin123")
        val other = launch(OtherActivity::class.java, Intent().putExtra("view_uid", "3")).get()
        waitFor("the profile") { other.findViewById<TextView>(R.id.nickname).text.contains("ID:") }
        assertEquals(listOf("茄友小白   ID:100003", "0 粉丝", "4 被赞", "3 文章", "  关注"),
            listOf(R.id.nickname, R.id.focus, R.id.like, R.id.page, R.id.attain).map { other.findViewById<TextView>(it).text.toString() })
        // mStack holds the three profile pages in order: articles, pictures, questions.
        val (posts, pics, quests) = other.mStack.map { page(it) }
        waitFor("the pictures and the question") { pics.adapter?.itemCount == 2 && quests.adapter?.itemCount == 1 }
        // it[4], the fifth text in a picture row, is its caption.
        assertEquals(listOf("参赛：第一支雪茄", "周末的一支世纪六号"), rows(pics).map { it[4] })
        assertEquals("雪茄剪口应该剪多少？", rows(quests)[0][0])
        assertEquals(0, posts.adapter!!.itemCount)
        row(pics, 1).performClick()
        assertEquals("3", started(other, PicDetailsActivity::class.java).getStringExtra("id"))
        row(quests, 0).performClick()
        assertEquals("4", started(other, QuestionDetailsActivity::class.java).getStringExtra("id"))
        // the server's 404 message for a profile that is not there reaches the toast
        launch(OtherActivity::class.java, Intent().putExtra("view_uid", "99"))
        waitFor("the refusal") { toast() == "用户不存在" }

        // the options sheet: silence, then unsilence
        val options = other.findViewById<View>(R.id.right_img)
        options.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // An admin's sheet has five rows; a member's (below) has three.
        assertEquals(listOf("拉黑", "封停此账号", "举报", "禁言此人", "关闭"), texts(sheet.window!!.decorView))
        val silence = sheet.findViewById<TextView>(R.id.mText4)
        silence.performClick()
        // Choosing an option closes the sheet at once, but the label flips only after the server
        // answers; reopening shows the same dialog, so the views found once stay usable.
        assertFalse(sheet.isShowing)
        waitFor("silenced") { silence.text == "解禁此人" }
        options.performClick()
        silence.performClick()
        waitFor("unsilenced") { silence.text == "禁言此人" }

        // report: the report sheet replaces the options
        options.performClick()
        // The row ids are not in display order: mText3 blocks, mText1 bans, mText2 reports, mText4
        // silences and mText6 closes.
        sheet.findViewById<View>(R.id.mText2).performClick()
        val report = ShadowDialog.getLatestDialog()
        // The report sheet is a second dialog, shown while the options sheet closes.
        assertTrue(report is DenounceDialog && report.isShowing && !sheet.isShowing)
        assertTrue(list(report.window!!.decorView).adapter!!.itemCount > 1)
        report.dismiss()

        // close, then ban the account
        options.performClick()
        sheet.findViewById<View>(R.id.mText6).performClick()
        assertFalse(sheet.isShowing)
        options.performClick()
        sheet.findViewById<View>(R.id.mText1).performClick()
        waitFor("the ban") { toast() == "封停成功" }
        // Checks the ban on the server: logging in as the banned account returns this message.
        assertEquals("账号已被封停", call("m=login&a=doLogin", "mobile" to "13800000003", "password" to "test123").get("msg").asString)
    }

    @Test
    fun aMembersOptionsHaveNoAdminRows() {
        login()
        val other = launch(OtherActivity::class.java, Intent().putExtra("view_uid", "3")).get()
        waitFor("the profile") { other.findViewById<TextView>(R.id.nickname).text.contains("ID:") }
        other.findViewById<View>(R.id.right_img).performClick()
        assertEquals(listOf("拉黑", "举报", "关闭"), texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun theUsersIFollowAndAPrivateMessageToOne() {
        login("13800000003")
        // The "attain" type lists the users the logged-in account follows.
        val follows = launch(MyQuestionActivity::class.java, Intent().putExtra("type", "attain")).get()
        val rows = list(follows.window.decorView)
        waitFor("the users I follow") { rows.adapter?.itemCount == 2 }
        assertEquals(listOf(listOf("老烟枪", "1 粉丝 2 被赞 ", "私信"), listOf("雪茄馆长", "2 粉丝 2 被赞 ", "私信")), rows(rows))

        // selfMsg opens an inline reply box on the same screen, titled with that row's user.
        row(rows, 1).findViewById<View>(R.id.selfMsg).performClick()
        assertEquals("雪茄馆长", follows.findViewById<TextView>(R.id.user_name).text.toString())
        follows.findViewById<TextView>(R.id.search_content).text = "周末一起品茄？"
        follows.findViewById<View>(R.id.user_push).performClick()
        waitFor("the message") { toast() == "发送成功" }
        // The box hides once the message is sent.
        assertEquals(View.GONE, follows.findViewById<View>(R.id.replay_ll).visibility)
        // The message arrives in the admin account's inbox as its newest entry, so row 1 is that
        // account.
        val inbox = call("m=my&a=privateMsgList", "access_token" to token(ADMIN), "page" to "1").getAsJsonObject("data").getAsJsonArray("list")
        assertEquals("周末一起品茄？", inbox[0].asJsonObject.get("content").asString)

        // Row 0 is 老烟枪, user 2.
        row(rows, 0).performClick()
        assertEquals("2", started(follows, OtherActivity::class.java).getStringExtra("view_uid"))
    }

    @Test
    fun blacklistTwoUsersSeeTheListAndLiftOneBlock() {
        login()
        for (uid in listOf("1", "3")) {
            val other = launch(OtherActivity::class.java, Intent().putExtra("view_uid", uid)).get()
            waitFor("the profile") { other.findViewById<TextView>(R.id.nickname).text.contains("ID:") }
            // Only the first user's articles are checked, before blocking.
            if (uid == "1") {  // the articles tab
                val posts = page(other.mStack[0])
                waitFor("the articles") { posts.adapter?.itemCount == 2 }
                assertEquals(listOf("新手入门：如何挑选第一支雪茄", "官方公告：社区规范"), rows(posts).map { it[0] })
            }
            other.findViewById<View>(R.id.right_img).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mText3).performClick()
            waitFor("the block") { toast() == "已加入黑名单" }
            // Clears the toast so the next round waits for a new "已加入黑名单" instead of seeing the
            // previous one.
            ShadowToast.reset()
        }
        val messages = launch(MyMessageActivity::class.java).get()
        // Page 3 of the message screen is the blacklist.
        val black = page(messages.mStack[3])
        waitFor("the blacklist") { black.adapter?.itemCount == 2 }
        assertEquals(listOf(listOf("雪茄馆长", "0 关注 2 被赞 2 文章", "解除屏蔽"), listOf("茄友小白", "2 关注 4 被赞 3 文章", "解除屏蔽")),
            rows(black))
        row(black, 1).performClick()
        assertEquals("3", started(messages, OtherActivity::class.java).getStringExtra("view_uid"))

        // In a blacklist row, selfMsg is the "解除屏蔽" button.
        row(black, 0).findViewById<View>(R.id.selfMsg).performClick()
        waitFor("the unblock") { toast() == "已解除屏蔽" }
        // The list reloads by itself after an unblock, dropping from 2 rows to 1.
        waitFor("the reloaded list") { black.adapter?.itemCount == 1 }
        assertEquals("茄友小白", rows(black)[0][0])

        // blocked again from another phone: a pull shows both, and each row opens its own user
        call("m=defriend&a=blacklist", "access_token" to token(), "userId" to "1")
        (black.parent as SmartRefreshLayout).autoRefresh()
        // The block made by the direct call shows only after the pull refresh, now as the second
        // row.
        waitFor("the pulled list") { black.adapter?.itemCount == 2 }
        assertEquals("雪茄馆长", rows(black)[1][0])
        row(black, 1).performClick()
        assertEquals("1", started(messages, OtherActivity::class.java).getStringExtra("view_uid"))
    }

    @Test
    fun myCommentsLikesAndAnswersAreShownAndMarkedRead() {
        // Two other accounts comment on, like and answer USER's articles 2 and 5 and question 7
        // before USER logs in, giving two entries in each list.
        call("m=comment&a=post_comment", "access_token" to token("13800000003"), "post_id" to "2", "content" to "学到了")
        call("m=comment&a=post_comment", "access_token" to token(ADMIN), "post_id" to "5", "content" to "D4 确实经典")
        call("m=posts&a=like", "access_token" to token("13800000003"), "id" to "2")
        call("m=posts&a=like", "access_token" to token(ADMIN), "id" to "5")
        call("m=answer&a=add_answer", "access_token" to token("13800000003"), "qid" to "7", "answer" to "换新的保湿包")
        call("m=answer&a=add_answer", "access_token" to token(ADMIN), "qid" to "7", "answer" to "开柜通风半天")
        login()
        val messages = launch(MyMessageActivity::class.java).get()
        val (comments, likes, answers) = messages.mStack.take(3).map { page(it) }
        waitFor("the messages") { listOf(comments, likes, answers).all { it.adapter?.itemCount == 2 } }
        // Keeps texts 0, 1 and 3 of each row, skipping text 2, the time.
        val shown = { list: RecyclerView -> rows(list).map { listOf(it[0], it[1], it[3]) } }  // without the time
        assertEquals(listOf(listOf("雪茄馆长", "D4 确实经典", "我的第一支：帕特加斯 D4"), listOf("茄友小白", "学到了", "雪茄保湿的五个要点")),
            shown(comments))
        // Like rows have no content text.
        assertEquals(listOf(listOf("雪茄馆长", "", "我的第一支：帕特加斯 D4"), listOf("茄友小白", "", "雪茄保湿的五个要点")), shown(likes))
        assertEquals(listOf(listOf("雪茄馆长", "开柜通风半天", "雪茄柜湿度总是偏高怎么办？"), listOf("茄友小白", "换新的保湿包", "雪茄柜湿度总是偏高怎么办？")),
            shown(answers))
        val tabs = messages.findViewById<TabLayout>(R.id.message_tab_layout)
        // Each tab's titleImage marks unread messages: shown on the three tabs that got entries,
        // hidden on the others.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            (0 until 5).map { tabs.getTabAt(it)!!.customView!!.findViewById<View>(R.id.titleImage).visibility })
        // Showing the lists marks the messages read on the server; polled until hasMsg returns
        // "0".
        waitFor("the messages marked read") { call("m=my&a=hasMsg", "access_token" to token(USER)).get("data").asString == "0" }

        row(comments, 1).performClick()
        var open = started(messages, ContentDetailsActivity::class.java)
        // Comment and answer rows open with isComment "1"; a like row passes no isComment extra.
        assertEquals(listOf("2", "1"), listOf(open.getStringExtra("id"), open.getStringExtra("isComment")))
        row(likes, 0).performClick()
        open = started(messages, ContentDetailsActivity::class.java)
        assertEquals(listOf("5", null), listOf(open.getStringExtra("id"), open.getStringExtra("isComment")))
        row(answers, 1).performClick()
        open = started(messages, QuestionDetailsActivity::class.java)
        assertEquals(listOf("7", "1"), listOf(open.getStringExtra("id"), open.getStringExtra("isComment")))
    }

    @Test
    fun privateChatWithAReply() {
        call("m=my&a=postPrivateMsg", "access_token" to token("13800000003"), "memberId" to "2", "content" to "你好，请教保湿")
        call("m=my&a=postPrivateMsg", "access_token" to token(ADMIN), "memberId" to "2", "content" to "欢迎加入")
        login()
        val messages = launch(MyMessageActivity::class.java).get()
        // A member has five message tabs; the admin (below) gets a sixth, the reports.
        assertEquals(5, messages.mStack.size)
        val chat = messages.mStack[4]
        val rows = page(chat)
        waitFor("the chat") { rows.adapter?.itemCount == 2 }
        // Newest message first.
        assertEquals(listOf(listOf("雪茄馆长", "欢迎加入"), listOf("茄友小白", "你好，请教保湿")), rows(rows).map { it.take(2) })
        // chat_replay opens the reply box inside the chat page's own view.
        row(rows, 1).findViewById<View>(R.id.chat_replay).performClick()
        val box = chat.view!!
        assertEquals("茄友小白", box.findViewById<TextView>(R.id.user_name).text.toString())
        box.findViewById<TextView>(R.id.search_content).text = "65% 到 70% 就好"
        box.findViewById<View>(R.id.user_push).performClick()
        waitFor("the reply") { toast() == "回复成功" }
        // The reply reaches 茄友小白's inbox as the newest entry.
        val inbox = call("m=my&a=privateMsgList", "access_token" to token("13800000003"), "page" to "1").getAsJsonObject("data").getAsJsonArray("list")
        assertEquals("65% 到 70% 就好", inbox[0].asJsonObject.get("content").asString)
    }

    @Test
    fun reportsTabForAdmins() {
        // photo is a JSON array, as a string, of two image addresses on the test server.
        call("m=posts&a=denounce", "access_token" to token("13800000003"), "id" to "2", "reason" to "1", "content" to "广告",
            "photo" to "[\"${server.baseUrl()}files/seed-a0522d.png\",\"${server.baseUrl()}files/seed-556b2f.png\"]")
        call("m=posts&a=denounce", "access_token" to token(USER), "id" to "3", "reason" to "2", "content" to "")
        login(ADMIN, "admin123")
        val messages = launch(MyMessageActivity::class.java).get()
        assertEquals(6, messages.mStack.size)
        val rows = page(messages.mStack[5])
        waitFor("the reports") { rows.adapter?.itemCount == 2 }
        // Reason "2" shows "色情低俗"; reason "1" shows "垃圾广告" followed by the report's text, while an
        // empty text adds nothing; the newer report comes first.
        assertEquals(listOf(listOf("老烟枪", "举报理由：色情低俗"), listOf("茄友小白", "举报理由：垃圾广告：广告")),
            rows(rows).map { listOf(it[0], it[3]) })
        val first = row(rows, 0)
        val second = row(rows, 1)
        // The two photos fill two image slots; the third stays INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            listOf(R.id.jubao_img1, R.id.jubao_img2, R.id.jubao_img3).map { second.findViewById<View>(it).visibility })

        // Each detail button opens the screen for its post's kind: post 3 is a picture, post 2 an
        // article.
        first.findViewById<View>(R.id.search_detail).performClick()
        assertEquals("3", started(messages, PicDetailsActivity::class.java).getStringExtra("id"))
        second.findViewById<View>(R.id.search_detail).performClick()
        assertEquals("2", started(messages, ContentDetailsActivity::class.java).getStringExtra("id"))
    }
}
