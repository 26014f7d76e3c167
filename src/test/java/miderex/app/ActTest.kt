/*
 * Robolectric tests for acting on posts, comments and users: likes, collects and follows and their
 * undoing, the share sheet and reports, comment sheets, and an admin's manage actions. Each action
 * is driven through views and checked by the toast it shows and, where it matters, by the server's
 * data read back through api(). The private helpers wait on asynchronous answers: tap counts
 * toasts, row scrolls a list until a row matches, and openShare and sheet retry or wait until a
 * new dialog shows.
 */
package miderex.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.OtherActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.fragment.CommentFragment
import miderex.app.ui.fragment.QuestAllFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Acting on content: like, collect and follow (and undo), share, report a post or a user or a
 * comment, and an admin's actions on a picture post.
 */
class ActTest : AppTest() {

    @Test
    fun likeCollectAndFollowOnAnArticleAndUndoEach() {
        login()
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        val likes = page.findViewById<TextView>(R.id.goodCount)
        val follow = page.findViewById<TextView>(R.id.attain)
        // Article 1 opens liked with 2 likes and its author followed, so each first tap below
        // undoes and the second redoes.
        waitFor("the article") { likes.text.toString() == "2" && follow.text.toString() == "已关注" }

        tap(page.findViewById(R.id.goodImg), "取消点赞")
        assertEquals("1", likes.text.toString())
        tap(page.findViewById(R.id.goodImg), "点赞成功")
        assertEquals("2", likes.text.toString())
        tap(page.findViewById(R.id.collectImg), "取消收藏")
        // Uncollecting is checked on the server: post_favorites drops to 0.
        assertEquals(0, api("m=posts&a=postdetail&id=1")["post_favorites"].asInt)
        tap(page.findViewById(R.id.collectImg), "收藏好啦")
        tap(follow, "取消关注")
        assertEquals("+ 关注", follow.text.toString())
        tap(follow, "关注成功")
        assertEquals("已关注", follow.text.toString())
    }

    @Test
    fun likeAPictureFromTheFeedAndFollowAQuestionFromTheQAList() {
        login()
        val main = launch(MainActivity::class.java).get()
        // The picture row in the main feed starts at 2 likes.
        val pictureRow = row(main.findViewById(R.id.mRecycleView)) { "参赛：第一支雪茄" in it }
        val count = pictureRow.findViewById<TextView>(R.id.picGoodCount)
        assertEquals("2", count.text.toString())
        tap(pictureRow.findViewById(R.id.btnGood), "取消点赞")
        assertEquals("1", count.text.toString())
        tap(pictureRow.findViewById(R.id.btnGood), "点赞成功")
        assertEquals("2", count.text.toString())

        // Page 5 of the main pager holds the Q&A list; its fragment may sit under a child fragment
        // manager, hence the recursive lookup.
        main.findViewById<ViewPager>(R.id.main_viewpager).currentItem = 5
        val questions = fragment(main.supportFragmentManager, QuestAllFragment::class.java).view!!
        val questionRow = row(questions.findViewById(R.id.mRecycleView)) { "雪茄剪口应该剪多少？" in it }
        val attain = questionRow.findViewById<TextView>(R.id.myAttain)
        assertEquals("已关注", attain.text.toString())
        // Following a question answers with the collect toasts, 取消收藏 and 收藏好啦.
        tap(attain, "取消收藏")
        assertEquals("关注问题", attain.text.toString())
        tap(attain, "收藏好啦")
        assertEquals("已关注", attain.text.toString())
    }

    @Test
    fun shareSheetAnswersNotInstalledAndLeadsToTheReport() {
        login()
        val page = launch(PicDetailsActivity::class.java, Intent().putExtra("id", "3")).get()
        val sheet = openShare(page)
        sheet.findViewById<View>(R.id.share_wechat).performClick()
        // No WeChat or QQ is installed in the test, so each share button only toasts.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<View>(R.id.share_qq).performClick()
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.jubao).visibility)

        sheet.findViewById<View>(R.id.jubao).performClick()
        val report = ShadowDialog.getLatestDialog()
        val reasons = report.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("the reasons") { reasons.findViewHolderForAdapterPosition(2) != null }
        // Reason 2 is 人身攻击; with the typed text it is stored as 人身攻击：盗用我的图.
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        report.findViewById<TextView>(R.id.reason).text = "盗用我的图"
        pick(page, report.findViewById(R.id.mImg1))
        pick(page, report.findViewById(R.id.mImg2))
        // imageMap is the report dialog's private map of uploads; two entries mean both pictures
        // are in before submitting.
        waitFor("the uploads") { (field(report, "imageMap") as Map<*, *>).size == 2 }
        report.findViewById<View>(R.id.mSubmit).performClick()
        waitFor("the report") { !report.isShowing }
        assertEquals("举报成功，我们将尽快处理", ShadowToast.getTextOfLatestToast())

        // The newest admin notice is this report, on object 3, with both photos kept as a JSON
        // array string.
        val notice = adminReports()[0].asJsonObject
        assertEquals("3", notice["object_id"].asString)
        assertEquals("人身攻击：盗用我的图", notice["reason"].asString)
        assertEquals(2, JsonParser.parseString(notice["photo"].asString).asJsonArray.size())
    }

    @Test
    fun reportAUserWithNoReasonOrText() {
        login()
        val other = launch(OtherActivity::class.java, Intent().putExtra("view_uid", "3")).get()
        waitFor("the profile") { texts(other.window.decorView).any { it.contains("茄友小白") } }
        // The profile's top-right button opens a menu whose second entry opens the report dialog.
        other.findViewById<View>(R.id.right_img).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mText2).performClick()
        val report = ShadowDialog.getLatestDialog()
        // Submitting with no reason picked and no text files the report as 其他.
        report.findViewById<View>(R.id.mSubmit).performClick()
        waitFor("the report") { !report.isShowing }
        assertEquals("举报成功，我们将尽快处理", ShadowToast.getTextOfLatestToast())
        val notice = adminReports()[0].asJsonObject
        assertEquals("3", notice["object_id"].asString)
        assertEquals("其他", notice["reason"].asString)
    }

    @Test
    fun aCommentsSheetReportsItAndDeletesItForItsAuthor() {
        // Another account first comments on post 1 through the API, so the list holds three
        // comments.
        call("m=Comment&a=post_comment", "access_token" to token("13800000003"), "post_id" to "1", "post_uid" to "1",
                "parentid" to "", "content" to "低价出茄，私聊", "photo" to "")
        login()
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        // A lambda, so the list is looked up afresh at every use.
        val list = { list(page.supportFragmentManager.fragments.filterIsInstance<CommentFragment>()[0].view!!) }
        // Three comments: the two already on post 1 and the one just posted.
        waitFor("the comments") { list().adapter?.itemCount == 3 }

        var sheet = sheet(row(list()) { it == "低价出茄，私聊" })
        // On someone else's comment copy and report show but delete is INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                listOf(R.id.copy, R.id.jubao, R.id.delete).map { sheet.findViewById<View>(it).visibility })
        sheet.findViewById<View>(R.id.copy).performClick()
        val clipboard = page.getSystemService(ClipboardManager::class.java)
        assertEquals("低价出茄，私聊", clipboard.primaryClip!!.getItemAt(0).text.toString())

        sheet = sheet(row(list()) { it == "低价出茄，私聊" })
        sheet.findViewById<View>(R.id.jubao).performClick()
        val report = ShadowDialog.getLatestDialog()
        val reasons = report.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("the reasons") { reasons.findViewHolderForAdapterPosition(0) != null }
        // Reason 0 with one picture and no typed text.
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pick(page, report.findViewById(R.id.mImg1))
        waitFor("the upload") { (field(report, "imageMap") as Map<*, *>).size == 1 }
        report.findViewById<View>(R.id.mSubmit).performClick()
        waitFor("the report") { !report.isShowing }
        val notice = adminReports()[0].asJsonObject
        // The report points at the comment itself: object 11, with the comment's text as title.
        assertEquals(listOf("11", "低价出茄，私聊"), listOf(notice["object_id"].asString, notice["title"].asString))
        assertEquals(1, JsonParser.parseString(notice["photo"].asString).asJsonArray.size())

        // the sheet's comment id does not replace the post's: a reply still lands on the post
        row(list()) { it == "请问温和款有推荐吗？" }.findViewById<View>(R.id.replay).performClick()
        assertEquals("1", shadowOf(page).nextStartedActivity.getStringExtra("id"))

        // This comment belongs to the logged-in user, so its sheet offers delete.
        sheet = sheet(row(list()) { it == "写得很实用，收藏了！" })
        // Delete asks for confirmation in an AlertDialog; the sheet closes when the deletion is
        // done.
        sheet.findViewById<View>(R.id.delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the deletion") { !sheet.isShowing }
        assertEquals("删除成功", toast())
        // The list and the server both drop the comment, leaving two.
        assertEquals(2, list().adapter!!.itemCount)
        assertFalse(api("m=comment&a=index&post_id=1&type=new").toString().contains("写得很实用"))
    }

    @Test
    fun adminRecommendsPinsBlacklistsAndDeletesAPicturePost() {
        login(ADMIN, "admin123")
        val page = launch(PicDetailsActivity::class.java, Intent().putExtra("id", "3")).get()
        val manage = page.findViewById<TextView>(R.id.right_txt)
        // A like count of 2 shows the post has loaded; the manage button then reads 管理.
        waitFor("the picture post") { page.findViewById<TextView>(R.id.goodCount).text.toString() == "2" }
        assertEquals("管理", manage.text.toString())

        manage.performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("设置为推荐", dialog.findViewById<TextView>(R.id.mText4).text.toString())
        // Recommending is confirmed on the feed's isbest, and reopening the dialog shows 取消推荐.
        dialog.findViewById<View>(R.id.mText4).performClick()
        waitFor("the recommendation") { feedRow("3")["isbest"].asString == "1" }
        manage.performClick()
        dialog = ShadowDialog.getLatestDialog()
        assertEquals("取消推荐", dialog.findViewById<TextView>(R.id.mText4).text.toString())
        // The pin is confirmed through istop in the feed.
        dialog.findViewById<View>(R.id.mText6).performClick()
        waitFor("the pin") { feedRow("3")["istop"].asString == "1" }

        manage.performClick()
        // mBan in this dialog answers with the blacklist toast.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mBan), "已加入黑名单")
        manage.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mText5).performClick()
        // Deleting the post closes the picture page and removes the post from the picture list.
        waitFor("the deletion") { page.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(api("m=posts&a=showpiclist&page=1").toString().contains("周末的一支世纪六号"))
    }

    @Test
    fun adminManageReloadsAnArticleAndItsComments() {
        login(ADMIN, "admin123")
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        // The article page holds two CommentFragments; this reads each one's item count.
        val comments = { page.supportFragmentManager.fragments.filterIsInstance<CommentFragment>().map { list(it.view!!).adapter?.itemCount } }
        waitFor("the comments") { comments() == listOf(2, 2) }
        // A comment added through the API appears in both lists only after the manage tap reloads
        // them.
        call("m=Comment&a=post_comment", "access_token" to token(), "post_id" to "1", "post_uid" to "1", "parentid" to "", "content" to "再读一遍", "photo" to "")
        page.findViewById<View>(R.id.right_txt).performClick()
        waitFor("the reloaded comments") { comments() == listOf(3, 3) }
    }

    /** Taps [view] and waits for the toast the answer shows. */
    private fun tap(view: View, toast: String) {
        // Counting toasts rather than comparing text lets the same text shown twice in a row still
        // count as a new answer.
        val shown = ShadowToast.shownToastCount()
        view.performClick()
        waitFor(toast) { ShadowToast.shownToastCount() > shown }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    /** The row of [list] whose texts match, scrolled into view. */
    private fun row(list: RecyclerView, match: (String) -> Boolean): View {
        var found: View? = null
        var next = 0
        waitFor("the row") {
            // Each poll checks only the attached children; if none match it scrolls one position
            // further, up to itemCount, so long lists are walked one row per poll.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).any(match) }
            // With no adapter the limit is 0 and nothing scrolls.
            if (found == null && next < list.adapter?.itemCount ?: 0) list.scrollToPosition(next++)
            found != null
        }
        return found!!
    }

    /** The fragment of this class under [fm], however deep. */
    private fun fragment(fm: FragmentManager, cls: Class<out Fragment>): Fragment = fm.fragments.firstOrNull { cls.isInstance(it) }
            ?: fm.fragments.mapNotNull { runCatching { fragment(it.childFragmentManager, cls) }.getOrNull() }.first()

    /** Taps the share button until the sheet opens (it needs the report reasons loaded). */
    private fun openShare(page: Activity): Dialog {
        waitFor("the share sheet") {
            // Tapped on every poll; the loop ends at the first showing dialog, which is returned.
            page.findViewById<View>(R.id.mShare).performClick()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps a comment row's ⋯ and waits for its sheet (it opens once the report reasons arrive). */
    private fun sheet(row: View): Dialog {
        val before = ShadowDialog.getLatestDialog()
        row.findViewById<View>(R.id.item_setting).performClick()
        // Compared by identity with the dialog seen before the tap, so an older sheet still
        // showing is not mistaken for the new one.
        waitFor("the comment's sheet") { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    private fun pick(host: Activity, button: View) {
        // Opens the image slot's chooser, picks its gallery entry and leaves the rest to pickImage
        // for host.
        button.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mGallery).performClick()
        pickImage(host)
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, so the field
     * must be declared there; any other name throws NoSuchFieldException.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /**
     * single() throws when the post is missing from page 1 of the feed or appears there twice.
     */
    private fun feedRow(id: String): JsonObject = api("m=posts&a=index&page=1").getAsJsonArray("list")
            .map { it.asJsonObject }.single { it["id"].asString == id }

    /** The reports the admin has received, newest first. */
    private fun adminReports() = api("m=my&a=myMessage&type=4&access_token=" +
            api("m=login&a=dologin&mobile=$ADMIN&password=admin123")["access_token"].asString).getAsJsonArray("list")

}
