/*
 * Robolectric tests for everything the app lets a user publish: comments with images, answers,
 * replies and cigar comments through PushCommentActivity, and articles, picture posts and
 * questions through the three create screens. Content is typed straight into views, images are
 * chosen through the picker dialog and answered with pickImage(), and the result is then read back
 * from the server with api(). Session loss is simulated by restart(), which swaps in a new server
 * instance, so each send is first refused and then repeated after a fresh login. A last test
 * recreates each create screen between opening the picker and answering it.
 */
package miderex.app

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import miderex.app.common.BasePreference
import miderex.app.common.BaseConstant
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.ui.activity.ActivityInfoActivity
import miderex.app.ui.activity.CigarAddActivity
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.CreateNewPicActivity
import miderex.app.ui.activity.CreatePostActivity
import miderex.app.ui.activity.CreateQAActivity
import miderex.app.ui.activity.PushCommentActivity
import miderex.app.ui.fragment.CommentFragment
import miderex.app.widght.CommonLoadDialog
import miderex.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * Creating content: image upload through the picker, comments, answers, replies and cigar
 * comments (PushCommentActivity), articles, picture posts and questions.
 */
class CreateTest : AppTest() {

    /**
     * Three images are picked and then the first one's cover is tapped to drop it, so two distinct
     * images remain. The first send goes to an unreachable address and must not close the screen;
     * the second, to the real server, posts the comment and finishes with result code 1001.
     */
    @Test
    fun commentWithTwoImagesIsPostedOnThePost() {
        login()
        val push = launch(PushCommentActivity::class.java, comment("1", "1", "")).get()
        push.findViewById<TextView>(R.id.mTitle).text = "木香很足"
        pick(push, slot(push, 0))
        pick(push, slot(push, 1))
        pick(push, slot(push, 2))
        row(push.findViewById(R.id.addPicView), 0).findViewById<View>(R.id.picCover).performClick()  // the two after it stay
        // sent while the server cannot be reached, and again once it can
        BaseConstant.BASE_URL = "http://127.0.0.1:1/"
        push.findViewById<View>(R.id.push).performClick()
        BaseConstant.BASE_URL = server.baseUrl()
        push.findViewById<View>(R.id.push).performClick()
        waitFor("the comment") { push.isFinishing }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1001, shadowOf(push).resultCode)

        // Exactly one comment on post 1 must carry the typed text; single() fails on none or on
        // duplicates.
        val mine = api("m=comment&a=index&post_id=1&type=new").getAsJsonArray("list")
                .map { it.asJsonObject }.single { it["content"].asString == "木香很足" }
        val pics = mine.getAsJsonArray("pics").map { it.asJsonObject["pic_url"].asString }
        assertEquals(2, pics.toSet().size)
        // the uploaded file is what the picker handed back
        assertTrue(URL(pics[0]).readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }

    /**
     * The same screen serves three targets chosen by extras: uid "answer" posts an answer to
     * question 4, a non-empty parentid posts a reply under comment 1, and uid "cigar" posts a
     * comment on cigar 101.
     */
    @Test
    fun answerReplyAndCigarCommentGoToTheirLists() {
        login()
        post(comment("4", "answer", ""), "剪两毫米")
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast())
        assertTrue(api("m=answer&a=answerList&qid=4&type=new").toString().contains("剪两毫米"))

        post(comment("1", "1", "1"), "同意楼上")
        val thread = api("m=comment&a=child_comment&comment_id=1&type=new").toString()
        assertTrue(thread.contains("同意楼上"))

        post(comment("101", "cigar", ""), "回味悠长")
        assertTrue(api("m=Cigarcomment&a=index&id=101&type=new").toString().contains("回味悠长"))

        // a refused post (an expired login) takes the loading dialog down and keeps the screen
        for (intent in listOf(comment("101", "cigar", ""), comment("4", "answer", ""))) {
            // A logged-in state with a token the server rejects; the waitFor condition requires
            // both that the token changed and that the loading dialog has been dismissed, not
            // merely created.
            BasePreference.isLogin = true
            BasePreference.token = "expired"
            val push = launch(PushCommentActivity::class.java, intent).get()
            push.findViewById<TextView>(R.id.mTitle).text = "过期了"
            push.findViewById<View>(R.id.push).performClick()
            waitFor("the refusal") { BasePreference.token == "" && CommonLoadDialog.loadDialog?.isShowing == false }
            assertFalse(push.isFinishing)
        }
    }

    @Test
    fun emptyCommentIsRefused() {
        login()
        val push = launch(PushCommentActivity::class.java, comment("1", "1", "")).get()
        push.findViewById<View>(R.id.push).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertFalse(push.isFinishing)
    }

    /**
     * Posting from a post's page and handing its result code 1001 back puts the new comment at the
     * top of the newest-first list, above the two already there.
     */
    @Test
    fun newestCommentsStayNewestFirstAfterPosting() {
        login()
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        // A lambda rather than a value, so each check looks up the comment fragment's list again
        // at that moment.
        val newest = { list(page.supportFragmentManager.fragments.filterIsInstance<CommentFragment>()[0].view!!) }
        waitFor("the comments") { newest().adapter?.itemCount == 2 }
        page.findViewById<View>(R.id.comment_content).performClick()
        val sent = shadowOf(page).nextStartedActivity
        post(sent, "刚点上一支")
        shadowOf(page).receiveResult(sent, 1001, null)
        waitFor("the new comment") { newest().adapter?.itemCount == 3 }
        assertEquals(listOf("刚点上一支", "请问温和款有推荐吗？", "写得很实用，收藏了！"),
                (0 until 3).map { row(newest(), it).findViewById<TextView>(R.id.content).text.toString() })
    }

    /**
     * An article with two text blocks and two images joins the event shown on the create screen;
     * the server then lists it under that event, and its content keeps the text, image, text,
     * image order.
     */
    @Test
    fun articleWithTextAndImagesJoinsTheCurrentEvent() {
        login()
        val create = launch(CreatePostActivity::class.java).get()
        val join = create.findViewById<TextView>(R.id.mActivity)
        waitFor("the current event") { join.visibility == View.VISIBLE }
        assertEquals("参与【晒出你的第一支...】活动", join.text.toString())
        create.findViewById<TextView>(R.id.mTitle).text = "我的雪茄柜"
        val blocks = create.findViewById<ViewGroup>(R.id.et_note_content).getChildAt(0) as ViewGroup
        (blocks.getChildAt(0) as TextView).text = "上层放古巴"
        // Each pick adds an image block followed by an empty text block, so after the first pick
        // the blocks are text 0, image 1, text 2.
        pick(create, create.findViewById(R.id.mPic))
        (blocks.getChildAt(2) as TextView).text = "下层放多米尼加"
        pick(create, create.findViewById(R.id.mPic))
        pick(create, create.findViewById(R.id.mPic))
        // After the third pick the blocks run text, image, text, image, text, image 5, text 6;
        // removing index 5 twice drops the last image and its trailing text.
        unpick(blocks, 5)
        expiredThenSent(create.findViewById(R.id.right_txt))
        waitFor("the article") { create.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val entry = api("m=activity&a=activityPost&activityId=1&page=1&orderType=4").getAsJsonArray("list")[0].asJsonObject
        assertEquals("我的雪茄柜", entry["post_title"].asString)
        assertEquals("3", entry["activity_no"].asString)
        val content = api("m=posts&a=postdetail&id=" + entry["id"].asString).getAsJsonArray("content_list").map { it.asJsonObject }
        assertEquals(listOf("text", "image", "text", "image"), content.take(4).map { it["type"].asString })
        // Text blocks come back from the server with a leading line break.
        assertEquals("\n上层放古巴", content[0]["value"].asString)
        assertEquals("\n下层放多米尼加", content[2]["value"].asString)
        assertTrue(content[1]["value"].asString != content[3]["value"].asString)
    }

    @Test
    fun theEventRulesFromEitherWriterShowTheEventsTitle() {
        for (cls in listOf(CreatePostActivity::class.java, CreateNewPicActivity::class.java)) {
            val create = launch(cls).get()
            waitFor("the current event") { create.findViewById<View>(R.id.mActivity).visibility == View.VISIBLE }
            create.findViewById<View>(R.id.mActivity_info).performClick()
            val rules = next(create, ActivityInfoActivity::class.java)
            assertEquals("晒出你的第一支雪茄", rules.findViewById<TextView>(R.id.mTitle).text.toString())
        }
    }

    /**
     * The send button stays clickable after each refusal for a missing title or missing content.
     * Tapping the event label then leaves the event, so the article is expected in the general
     * article list while the event's list is expected to hold two posts.
     */
    @Test
    fun articleWithoutTitleOrContentIsRefusedAndMayLeaveTheEvent() {
        login()
        val create = launch(CreatePostActivity::class.java).get()
        val join = create.findViewById<TextView>(R.id.mActivity)
        val send = create.findViewById<View>(R.id.right_txt)
        waitFor("the current event") { join.visibility == View.VISIBLE }
        send.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertTrue(send.isClickable)
        create.findViewById<TextView>(R.id.mTitle).text = "只说几句"
        send.performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(send.isClickable)

        join.performClick()
        val blocks = create.findViewById<ViewGroup>(R.id.et_note_content).getChildAt(0) as ViewGroup
        (blocks.getChildAt(0) as TextView).text = "不参加活动"
        send.performClick()
        waitFor("the article") { create.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, api("m=activity&a=activityPost&activityId=1&page=1&orderType=3").getAsJsonArray("list").size())
        assertTrue(api("m=posts&a=index&showtype=article&page=1").toString().contains("只说几句"))
    }

    /**
     * Two sends are refused because the session is gone after restart(): one with only a title,
     * one with two pictures. After a third picture and a fresh login the post goes out with three
     * distinct photo URLs.
     */
    @Test
    fun picturesWithACaptionArePosted() {
        login()
        val create = launch(CreateNewPicActivity::class.java).get()
        val send = create.findViewById<View>(R.id.right_txt)
        waitFor("the current event") { create.findViewById<View>(R.id.mActivity).visibility == View.VISIBLE }
        create.findViewById<TextView>(R.id.mTitle).text = "三支古巴"
        restart()
        send.performClick()
        expired()
        assertTrue(send.isClickable)
        // Clearing toasts makes the next expired() wait for a new refusal toast instead of
        // matching the earlier one.
        ShadowToast.reset()
        pick(create, slot(create, 0))
        pick(create, slot(create, 1))
        send.performClick()
        expired()
        pick(create, create.findViewById(R.id.mPicView))
        login()
        send.performClick()
        waitFor("the picture post") { create.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val post = api("m=posts&a=showpiclist&page=1").getAsJsonArray("list")[0].asJsonObject
        assertEquals("三支古巴", post["post_title"].asString)
        assertEquals(3, post.getAsJsonArray("photo").map { it.asJsonObject["url"].asString }.toSet().size)
    }

    /**
     * A question needs a title: the first send with only text and an image is refused, and after a
     * second image is added and removed, the stored content is text, image, text.
     */
    @Test
    fun questionWithAnImageIsAskedAndNeedsATitle() {
        login()
        val create = launch(CreateQAActivity::class.java).get()
        val send = create.findViewById<View>(R.id.right_txt)
        val blocks = create.findViewById<ViewGroup>(R.id.et_note_content).getChildAt(0) as ViewGroup
        (blocks.getChildAt(0) as TextView).text = "这支茄衣发白正常吗"
        pick(create, create.findViewById(R.id.mPic))
        send.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertTrue(send.isClickable)

        create.findViewById<TextView>(R.id.mTitle).text = "茄衣发白？"
        pick(create, create.findViewById(R.id.mPic))
        // Blocks are text 0, image 1, text 2, image 3, text 4; removing index 3 twice leaves the
        // first three.
        unpick(blocks, 3)
        expiredThenSent(send)
        waitFor("the question") { create.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val id = api("m=posts&a=questionlist&page=1").getAsJsonArray("list")[0].asJsonObject["id"].asString
        val question = api("m=posts&a=postdetail&id=$id")
        assertEquals("茄衣发白？", question["post_title"].asString)
        assertEquals(listOf("text", "image", "text"), question.getAsJsonArray("content_list").map { it.asJsonObject["type"].asString })
    }

    /**
     * For each create screen, the picker is opened, the screen is recreated, and the picked image
     * is delivered to the new instance, which must stay open.
     */
    @Test
    fun aPickAnsweredAfterItsScreenWasRecreatedLeavesTheNewScreenOpen() {
        for ((cls, button) in listOf(CreateNewPicActivity::class.java to R.id.mPicView, CreatePostActivity::class.java to R.id.mPic,
                CreateQAActivity::class.java to R.id.mPic, CigarAddActivity::class.java to R.id.mImg1)) {
            // The same CigarHouseDataBean extra is passed to every screen in the loop, with its
            // amount set to "0".
            val screen = launch(cls, Intent().putExtra("mData", CigarHouseDataBean(amount = "0")))
            screen.get().findViewById<View>(button).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mGallery).performClick()
            pickImage(screen.recreate().get())
            assertFalse(screen.get().isFinishing)
        }
    }

    /** The extras the detail pages, comment rows and the reply screen pass. */
    private fun comment(id: String, uid: String, parentid: String) =
            Intent().putExtra("id", id).putExtra("uid", uid).putExtra("parentid", parentid)

    /**
     * Opens the comment screen with intent, types text and sends, returning once the screen
     * finishes after a successful post.
     */
    private fun post(intent: Intent, text: String) {
        val push = launch(PushCommentActivity::class.java, intent).get()
        push.findViewById<TextView>(R.id.mTitle).text = text
        push.findViewById<View>(R.id.push).performClick()
        waitFor("the post") { push.isFinishing }
    }

    /**
     * Returns the add button inside grid cell i of the picture grid, after waiting for that cell's
     * view holder to exist.
     */
    private fun slot(host: Activity, i: Int): View {
        val grid = host.findViewById<RecyclerView>(R.id.addPicView)
        waitFor("the image slots") { grid.findViewHolderForAdapterPosition(i) != null }
        return grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.addPic)
    }

    /** Puts a fresh stand-in in place of the one the app uses, as when the server restarts: USER's session is gone. */
    private fun restart() {
        // The new server is started and assigned before the old one stops, and BASE_URL is
        // repointed last so that later requests reach the new one, which holds no session for the
        // user.
        val old = server
        server = StubServer.start(0)
        old.stop()
        BaseConstant.BASE_URL = server.baseUrl()
    }

    /** Taps [send] after the session ended, waits for the refusal, and taps it again once logged in anew. */
    private fun expiredThenSent(send: View) {
        // The first tap must be refused with the expired-login toast; only after login() does the
        // second tap go through.
        restart()
        send.performClick()
        expired()
        login()
        send.performClick()
    }

    /** Waits for the app's answer to a send that the stand-in refused for want of a session. */
    private fun expired() = waitFor("the refusal") { toast() == "登录状态已到期，请重新登录" }

    /** Takes the image at [i] out of an editor's [blocks] as its close button does: the empty text after it goes too. */
    private fun unpick(blocks: ViewGroup, i: Int) = repeat(2) { blocks.removeViewAt(i) }

    /** Taps [button], chooses the gallery in the picker dialog and answers with a file. */
    private fun pick(host: Activity, button: View) {
        // Tapping the button opens the picker dialog, and its gallery entry asks for an image,
        // which pickImage() then answers on host.
        button.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mGallery).performClick()
        pickImage(host)
    }

}
