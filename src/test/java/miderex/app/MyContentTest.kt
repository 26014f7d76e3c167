/*
 * Drives the real screens under Robolectric against the seeded server: each test logs in, opens a
 * screen that lists the user's content, waits for the list to load, and checks row texts or the
 * intent that a click starts. Most lists come from MyQuestionActivity, whose "type" extra ("post",
 * "quest", "collect", "pic") picks what it shows; the Q&A tab and MyCommentActivity hold their
 * lists in pages kept in mStack. The helpers at the end share one path: mine launches and waits,
 * titles reads one view per row, and opened pops the screen's next started intent and returns its
 * "id" extra, so each click is read before the next one.
 */
package miderex.app

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import miderex.app.common.BasePreference
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.MyCommentActivity
import miderex.app.ui.activity.MyQuestionActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.PushCommentActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.fragment.MainFragment
import miderex.app.ui.fragment.MainQuestFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * My own content: my articles, pictures, questions and favourites and
 * deleting my posts, the Q&A tab of the home page, and my comments. The seed account 老烟枪 (USER)
 * has two articles, one question, two favourites (an article and a question) and comments of each
 * kind; 茄友小白 has the two picture posts.
 */
@Config(qualifiers = "w360dp-h760dp")
class MyContentTest : AppTest() {

    @Test
    fun myListsOpenTheirPosts() {
        login()
        // mine waits until the count is above zero, so a list that stays empty fails on the wait
        // instead of returning.
        val articles = mine("post")
        assertEquals(listOf("我的第一支：帕特加斯 D4", "雪茄保湿的五个要点"), titles(articles, R.id.art_title))
        row(articles, 1).performClick()
        assertEquals("2", opened(articles, ContentDetailsActivity::class.java))

        val questions = mine("quest")
        assertEquals(listOf("雪茄柜湿度总是偏高怎么办？"), titles(questions, R.id.title))
        row(questions, 0).performClick()
        assertEquals("7", opened(questions, QuestionDetailsActivity::class.java))

        val favourites = mine("collect")
        // Favourites mix kinds: row 1 is the article (it has art_title) and row 0 is the question,
        // and each opens its own detail screen, with ids 1 and 4.
        assertEquals("新手入门：如何挑选第一支雪茄", row(favourites, 1).findViewById<TextView>(R.id.art_title).text)
        row(favourites, 1).performClick()
        assertEquals("1", opened(favourites, ContentDetailsActivity::class.java))
        row(favourites, 0).performClick()
        assertEquals("4", opened(favourites, QuestionDetailsActivity::class.java))

        // The picture posts belong to 茄友小白, so the test switches account, clearing the stored
        // login flag first.
        BasePreference.isLogin = false
        login("13800000003")
        val pictures = mine("pic")
        assertEquals(listOf("参赛：第一支雪茄", "周末的一支世纪六号"), titles(pictures, R.id.pic_content))
        row(pictures, 1).performClick()
        assertEquals("3", opened(pictures, PicDetailsActivity::class.java))
    }

    @Test
    fun deleteMyPostsAndQuestions() {
        login()
        val list = mine("post")
        // The list's context is its hosting MyQuestionActivity; right_txt switches on the edit
        // mode that shows deleteBtn.
        val page = list.context as MyQuestionActivity
        page.findViewById<View>(R.id.right_txt).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.deleteBtn).visibility)
        page.findViewById<View>(R.id.deleteBtn).performClick()
        // With nothing ticked, delete only shows this toast and the list stays as it was.
        assertEquals("先选择要删除的内容", ShadowToast.getTextOfLatestToast())

        // Article rows are ticked through post_mSelect, question rows (below) through mSelect,
        // since the two kinds use different row layouts.
        row(list, 0).findViewById<View>(R.id.post_mSelect).performClick()
        page.findViewById<View>(R.id.deleteBtn).performClick()
        // The delete goes through the server, so the test polls for the count to drop from 2 to 1
        // instead of checking at once.
        waitFor("the list without it") { list.adapter?.itemCount == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("雪茄保湿的五个要点"), titles(list, R.id.art_title))
        // After a delete the button is hidden again, so edit mode has ended.
        assertEquals(View.GONE, page.findViewById<View>(R.id.deleteBtn).visibility)

        // a question is ticked in its own box
        val questions = mine("quest")
        val questionsPage = questions.context as MyQuestionActivity
        questionsPage.findViewById<View>(R.id.right_txt).performClick()
        row(questions, 0).findViewById<View>(R.id.mSelect).performClick()
        questionsPage.findViewById<View>(R.id.deleteBtn).performClick()
        waitFor("my questions without it") { questions.adapter?.itemCount == 0 }
    }

    @Test
    fun myQuestionsPageThroughAndEachOpensItsOwn() {
        login()
        val token = token(USER)
        // 22 new questions plus the seeded one make 23, more than the first page of 20.
        repeat(22) { call("m=posts&a=newquestion", "access_token" to token, "title" to "我的提问 $it", "content" to "问") }
        val list = mine("quest")
        assertEquals(20, list.adapter!!.itemCount)
        (list.context as MyQuestionActivity).onLoadmore(null)
        waitFor("page 2") { list.adapter?.itemCount == 23 }
        // Newest first: repeat counts 0 to 21, so "我的提问 21" tops the list and the seeded question
        // (id 7) ends at row 22.
        assertEquals("我的提问 21", row(list, 0).findViewById<TextView>(R.id.title).text.toString())
        row(list, 22).performClick()
        assertEquals("7", opened(list, QuestionDetailsActivity::class.java))
    }

    @Test
    fun questionTabAllMineAndFollowed() {
        login()
        val main = launch(MainActivity::class.java).get()
        // Page 5 of the main pager is the Q&A tab; the same index picks its fragment from
        // MainFragment's mStack below.
        main.findViewById<ViewPager>(R.id.main_viewpager).currentItem = 5
        settle()
        val qa = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().mStack[5] as MainQuestFragment
        val all = tab(qa, 0)
        waitFor("all questions") { all.adapter?.itemCount == 2 }
        assertEquals(listOf("雪茄柜湿度总是偏高怎么办？", "雪茄剪口应该剪多少？"), titles(all, R.id.title))
        // myAttain reads "关注问题" for an unfollowed question and "已关注" for a followed one, so at
        // first only the second question is followed.
        assertEquals(listOf("关注问题", "已关注"), titles(all, R.id.myAttain))

        // follow a question from the list; answer another from the list
        val follow = row(all, 0).findViewById<TextView>(R.id.myAttain)
        follow.performClick()
        // The label changes only after the server answers, hence the wait.
        waitFor("the follow") { follow.text == "已关注" }
        assertEquals("收藏好啦", ShadowToast.getTextOfLatestToast())
        // myReplay opens the question's detail screen, which in turn starts PushCommentActivity
        // for a result with the same id 4.
        row(all, 1).findViewById<View>(R.id.myReplay).performClick()
        val question = next(main, QuestionDetailsActivity::class.java)
        assertEquals("4", question.intent.getStringExtra("id"))
        val composer = shadowOf(question).nextStartedActivityForResult.intent
        assertEquals(PushCommentActivity::class.java.name, composer.component!!.className)
        assertEquals("4", composer.getStringExtra("id"))

        val mine = tab(qa, 1)
        waitFor("my questions") { mine.adapter?.itemCount == 1 }
        assertEquals(listOf("雪茄柜湿度总是偏高怎么办？"), titles(mine, R.id.title))

        val followed = tab(qa, 2)
        // Following row 0 above makes both questions appear here.
        waitFor("followed questions") { followed.adapter?.itemCount == 2 }
        assertEquals(listOf("雪茄柜湿度总是偏高怎么办？", "雪茄剪口应该剪多少？"), titles(followed, R.id.title))
        row(followed, 1).performClick()
        assertEquals("4", next(main, QuestionDetailsActivity::class.java).intent.getStringExtra("id"))
    }

    @Test
    fun myCommentsOnArticlesPicturesAnswersAndCigars() {
        login()
        val page = launch(MyCommentActivity::class.java).get()
        val pager = page.findViewById<ViewPager>(R.id.main_viewpager)
        // Each tab is selected and settled before its fragment's view is read from mStack, so that
        // view exists; tabs 0 to 3 hold comments on articles, pictures, answers and cigars.
        val said = (0..3).map { tab ->
            pager.currentItem = tab
            settle()
            val list = page.mStack[tab].view!!.findViewById<RecyclerView>(R.id.mRecycleView)
            waitFor("my comments of tab $tab") { list.adapter != null }
            titles(list, R.id.content)
        }
        assertEquals(listOf(listOf("回复茄友小白：一起交流！", "写得很实用，收藏了！"), listOf("茄衣油亮，保存得不错。"),
            listOf("剪到帽口线以内 2 毫米左右即可。"), listOf("木香浓郁，回味很长。")), said)
        val cigar = row(page.mStack[3].view!!.findViewById(R.id.mRecycleView), 0)
        // Only cigar comments show a rating bar, and their rows carry a delete label.
        assertEquals(View.VISIBLE, cigar.findViewById<View>(R.id.ratingbar).visibility)
        assertEquals("删除", cigar.findViewById<TextView>(R.id.mDeleteTxt).text)
    }

    // ---- helpers

    /** The list of MyQuestionActivity for [type], as the Me tab opens it, once loaded. */
    private fun mine(type: String): RecyclerView {
        val page = launch(MyQuestionActivity::class.java, Intent().putExtra("type", type)).get()
        val list = page.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("my $type list") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** The list of tab [i] of the Q&A tab. */
    private fun tab(qa: MainQuestFragment, i: Int): RecyclerView {
        // Selects page i of the Q&A tab's own pager so that page's fragment has a view to search.
        qa.view!!.findViewById<ViewPager>(R.id.quest_viewpager).currentItem = i
        settle()
        return qa.mStack[i].view!!.findViewById(R.id.mRecycleView)
    }

    /** The id the list's screen opened [cls] with. */
    private fun opened(list: RecyclerView, cls: Class<*>): String {
        // nextStartedActivity removes the intent it returns, so two calls read two successive
        // starts.
        val intent = shadowOf(list.context as MyQuestionActivity).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The !! fails the test when the intent carries no "id" extra.
        return intent.getStringExtra("id")!!
    }

    /** The text of view [id] in every row of [list]. */
    private fun titles(list: RecyclerView, id: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }
}
