/*
 * Drives the app's browsing screens as a user would and checks what they show against the test
 * server's seed posts plus posts that each test adds first through direct server calls. The
 * helpers at the end switch home tabs, scroll rows into view, read row texts, find the shown
 * comment fragment and fake finger drags on the refresh layouts. Lists load on RxJava io threads
 * and answer on the main looper, so each check waits for an item count or text before reading
 * rows. Tests that swap RxJava's io scheduler reset RxJavaPlugins in a finally block, because
 * those hooks are global and would otherwise reach later tests.
 */
package miderex.app

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.maning.imagebrowserlibrary.MNImageBrowserActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.PageBean
import miderex.app.ui.activity.CigarDetailsActivity
import miderex.app.ui.activity.CommentOneActivity
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.MoreActivity
import miderex.app.ui.activity.MyMessageActivity
import miderex.app.ui.activity.MyQuestionActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.activity.SearchActivity
import miderex.app.ui.fragment.CommentFragment
import miderex.app.ui.fragment.MainAllFragment
import miderex.app.ui.fragment.MainFragment
import miderex.app.ui.fragment.MessageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Browsing and reading: the home feeds, article, picture and question
 * pages, the "more" lists, comment lists and reply threads, and the search screen. The screen is
 * a phone's (Robolectric's default one is too short for the reply-thread page).
 */
@Config(qualifiers = "w360dp-h760dp")
class BrowseTest : AppTest() {

    @Test
    fun allFeedPagesWithAdvertsAndRefreshes() {
        // 22 new posts on top of the seed posts make 30 in all, so page 1 is full and a second
        // page exists.
        articles(22, "笔记")
        val main = launch(MainActivity::class.java).get()
        val list = feed(main, 0)
        // 23 rows on page 1: 20 posts plus three adverts spliced in, the pinned post on row 0 and
        // the newest new post ("笔記 21", the last one made) on row 1.
        waitFor("the first page") { list.adapter?.itemCount == 23 }
        var shown = rowTexts(list)
        assertTrue(shown[0], shown[0].contains("新手入门") && shown[0].contains("置顶"))
        assertTrue(shown[1], shown[1].startsWith("笔记 21"))
        // Adverts sit at rows 4, 10 and 16, six rows apart after the first.
        assertEquals(listOf(4, 10, 16), shown.indices.filter { shown[it].contains("广告") })
        assertTrue(shown[4].contains("新品雪茄柜上市"))

        // load-more appends page 2 (the last 10 posts); then all 30 are there and it stops
        pull(list, up = true)
        // 33 rows: the 23 of page 1 plus the 10 remaining posts, with no adverts added on page 2.
        waitFor("page 2") { list.adapter?.itemCount == 33 }
        shown = rowTexts(list)
        assertTrue(shown[32], shown[32].contains("官方公告：社区规范"))
        // Once every post is loaded, load-more is switched off on the refresh layout.
        assertFalse(refresher(list).isEnableLoadmore)

        // pull-to-refresh reloads page 1 alone, with a post made meanwhile
        articles(1, "新帖")
        pull(list, up = false)
        // Back to 23 rows: the refresh replaces the list rather than appending to it, and the new
        // post pushes one old post off page 1.
        waitFor("page 1 again") { list.adapter?.itemCount == 23 }
        assertTrue(rowTexts(list)[1].startsWith("新帖 0"))

        // an advert row opens its page
        topRow(list, 10).performClick()
        // An advert row starts ContentDetailsActivity with the advert's id in the "adv" extra, not
        // in "id".
        val advert = shadowOf(main).nextStartedActivity
        assertEquals(ContentDetailsActivity::class.java.name, advert.component!!.className)
        assertEquals("903", advert.getStringExtra("adv"))
    }

    @Test
    fun eachHomeTabShowsItsOwnPosts() {
        // 18 added posts, so the articles tab sees 22 articles only if the seed holds 4 of its
        // own; the count of 23 below checks that.
        articles(18, "笔记")
        val main = launch(MainActivity::class.java).get()
        val recommended = feed(main, 2)
        // The recommended tab (index 2) shows only the two recommended seed posts, none of the
        // added ones.
        waitFor("推荐") { recommended.adapter?.itemCount == 2 }
        assertEquals(listOf("新手入门", "雪茄保湿"), rowTexts(recommended).map { it.substring(0, 4) })
        // pinned too, the three-picture post comes first on a pull, in the row the one-picture post had
        call("m=posts&a=top", "access_token" to token(ADMIN), "id" to "2")
        pull(recommended, up = false)
        waitFor("the pinned post first") { rowTexts(recommended)[0].startsWith("雪茄保湿") }
        // The pinned three-picture post must show all three image views once it moves to row 0, so
        // the reused row takes on the layout of its new post.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.art_image1, R.id.art_image2, R.id.art_image3).map { topRow(recommended, 0).findViewById<View>(it).visibility })
        // Tab 4 holds picture posts and tab 6 official posts, two rows each.
        val pictures = feed(main, 4)
        waitFor("晒图") { pictures.adapter?.itemCount == 2 }
        assertTrue(rowTexts(pictures)[1].contains("周末的一支世纪六号"))
        val official = feed(main, 6)
        waitFor("官方") { official.adapter?.itemCount == 2 }
        // rowTexts joins a row's texts with spaces, so the title followed by a space and the label
        // checks that the label is a separate text in the same row.
        assertTrue(rowTexts(official)[1].contains("官方公告：社区规范 ") && rowTexts(official)[1].contains("官方"))

        // articles: 22 in all, 20 a page, adverts spliced in on page 1 (they don't count toward the 22)
        val articles = feed(main, 3)
        // 23 rows: 20 articles plus three adverts.
        waitFor("文章") { articles.adapter?.itemCount == 23 }
        pull(articles, up = true)
        // 25 rows: the 2 articles left on page 2 are appended with no adverts.
        waitFor("文章 page 2") { articles.adapter?.itemCount == 25 }
        val shown = rowTexts(articles)
        assertEquals(3, shown.count { it.contains("恒温恒湿") || it.contains("名额有限") || it.contains("限时优惠") })
        // Picture and question posts never appear in the articles tab.
        assertTrue(shown.none { it.contains("周末的一支") || it.contains("雪茄剪口") })
        assertTrue(shown[24], shown[24].contains("官方公告"))
    }

    @Test
    fun aShortLaterPageTakesTheAdvertsThatFit() {
        // The stand-in sends adverts with page 1 only. Here each feed's load-more is answered by a
        // page that brings them and is short: page 1's posts again, fewer rows than page 2's first
        // advert slot needs, so no advert fits.
        val main = launch(MainActivity::class.java).get()
        // The home fragment keeps one fragment per tab in mStack, in tab order; the loop below
        // reaches into them directly.
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Each entry gives a tab, the server query that tab's list uses, and how many rows page 1
        // shows there, adverts included.
        for ((tab, query, shown) in listOf(Triple(0, "m=posts&a=index", 9), Triple(2, "m=posts&a=index&showtype=best", 2),
                Triple(3, "m=posts&a=index&showtype=article", 5), Triple(4, "m=posts&a=showpiclist", 2))) {
            val list = feed(main, tab)
            // Waiting for page 1 first, so the later page is appended to a settled list.
            waitFor("page 1 of tab $tab") { list.adapter?.itemCount == shown }
            // Fetches page 1 again straight from the server, adverts included, and parses it as
            // the app would.
            val later = Gson().fromJson(api("$query&page=1"), PageBean::class.java)
            (home.mStack[tab] as OnRefreshLoadmoreListener).onLoadmore(null)
            // Tab 0 takes results through its own fragment; the other tabs go through the home
            // fragment's returnData with a type name chosen by tab index. Indexes 0 and 1 of that
            // list are never read.
            if (tab == 0) (home.mStack[0] as MainAllFragment).dataResult(later)
            else home.returnData(later, listOf("", "", "recommend", "post", "showpic")[tab])
            // Only the posts are added: a later page this short leaves no slot for any of its
            // adverts.
            assertEquals(shown + later.list.size, list.adapter!!.itemCount)
        }
    }

    @Test
    fun readAnArticleAndItsAdvert() {
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        // The title is set once the post arrives; the recommended and hot lists come in a separate
        // request, so they are waited for separately.
        waitFor("the article") { page.findViewById<TextView>(R.id.mTitle).text.isNotEmpty() }
        waitFor("its lists") { texts(page.findViewById(R.id.mHot)).size > 3 }
        val shown = texts(page.window.decorView)
        // Each expected text must match one shown text exactly once trimmed, not just appear
        // inside a longer one.
        for (text in listOf("新手入门：如何挑选第一支雪茄", "雪茄馆长", "2粉丝 2024-03-01", "雪茄配件商城", "推荐", "热门",
                "第一支雪茄不必追求昂贵，选择温和、尺寸适中的款式更容易享受。")) {
            assertTrue(text, shown.any { it.trim() == text })
        }
        assertEquals("2", page.findViewById<TextView>(R.id.goodCount).text)
        assertEquals("4", page.findViewById<TextView>(R.id.commentCountContent).text)
        // Row 0 of the hot list is its header row (the one with the "more" button), so three hot
        // posts remain.
        assertEquals(3, page.findViewById<RecyclerView>(R.id.mHot).adapter!!.itemCount - 1)

        // new comments first, then the hot ones
        waitFor("the comments") { comments(page).adapter != null }
        // The new-comments list opens first and is newest first.
        assertEquals(listOf("请问温和款有推荐吗？", "写得很实用，收藏了！"), said(comments(page)))
        page.findViewById<View>(R.id.hotBtn).performClick()
        // The hot button swaps in a different comment fragment, so comments() finds the newly
        // shown one.
        waitFor("the hot comments") { comments(page).adapter != null }
        assertEquals("写得很实用，收藏了！", said(comments(page))[0])

        // the advert at the end opens the advert's own page: no lists, no comments
        page.findViewById<View>(R.id.adv_ll).performClick()
        // The advert opens the same activity class; its page hides the post lists and the comment
        // area.
        val advert = next(page, ContentDetailsActivity::class.java)
        waitFor("the advert") { advert.findViewById<TextView>(R.id.mTitle).text == "雪茄配件商城" }
        assertEquals(View.GONE, advert.findViewById<View>(R.id.mList).visibility)
        assertEquals(View.GONE, advert.findViewById<View>(R.id.comment_ly).visibility)
        assertTrue(texts(advert.findViewById(R.id.tv_note_content)).any { it.contains("保湿盒、打火机") })
    }

    @Test
    fun aPostThatIsGoneSaysSo() {
        // Id 99 names no post, so each detail page should toast the deleted-post text on its own.
        for (page in listOf(ContentDetailsActivity::class.java, PicDetailsActivity::class.java, QuestionDetailsActivity::class.java)) {
            // Resetting the toast shadow stops the previous page's toast from meeting the wait at
            // once.
            ShadowToast.reset()
            launch(page, Intent().putExtra("id", "99"))
            waitFor("the toast of ${page.simpleName}") { ShadowToast.getTextOfLatestToast() == "已删除" }
        }
    }

    @Test
    fun answersThatArriveAfterTheScreensCloseAreDropped() {
        // Logging in as the admin makes the messages screen and home tabs send requests that need
        // a login.
        login(ADMIN, "admin123")
        // A TestScheduler as io scheduler holds every request until triggerActions, so all answers
        // come after the screens are destroyed.
        val held = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { held }
        val crashes = ArrayList<Throwable>()
        // Errors RxJava cannot deliver go to this handler instead of the default, which rethrows
        // them on the calling thread; collecting them lets the test fail with the list.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val main = launch(MainActivity::class.java)
            // Switching to home tab 2 and message tab 5 makes those fragments start their own
            // requests too.
            main.get().findViewById<ViewPager>(R.id.main_viewpager).currentItem = 2
            val messages = launch(MyMessageActivity::class.java)
            messages.get().findViewById<ViewPager>(R.id.message_viewpager).currentItem = 5
            settle()
            main.destroy()
            messages.destroy()
            held.triggerActions()
            // Several rounds of the main looper, so answers that hop threads more than once still
            // arrive before the check.
            repeat(5) { settle() }
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun listsThatFailToLoadEndTheirRefresh() {
        // Logging in needs the server, so it comes before the server is stopped; every request
        // after that fails.
        login()
        server.stop()
        val main = launch(MainActivity::class.java).get()
        val quests = launch(MyQuestionActivity::class.java, Intent().putExtra("type", "quest")).get()
        val messages = launch(MyMessageActivity::class.java).get()
        settle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        val comments = messages.supportFragmentManager.fragments.filterIsInstance<MessageFragment>()[0]
        // One refreshable list each: the home feed's first tab, the user's questions screen, and
        // the first message tab.
        for (root in listOf(home.mStack[0].view!!, quests.window.decorView, comments.view!!)) {
            val refresh = root.findViewById<SmartRefreshLayout>(R.id.mRefresh)
            // The test takes SmartRefreshLayout's autoRefresh to return true only when it can
            // start a refresh, so a true result here means a new refresh began.
            assertTrue(refresh.autoRefresh())
            // A later true result shows that the failed request ended the refresh; if the layout
            // stayed stuck refreshing, the wait would time out.
            waitFor("the failed refresh to end") { refresh.autoRefresh() }
        }
    }

    @Test
    fun reportAndShareWaitForThePost() {
        // A fresh TestScheduler for every io request, never triggered, so no post ever loads.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() }
        try {
            for ((page, button) in listOf(ContentDetailsActivity::class.java to R.id.mReport,
                    QuestionDetailsActivity::class.java to R.id.mReport, PicDetailsActivity::class.java to R.id.mShare)) {
                launch(page, Intent().putExtra("id", "1")).get().findViewById<View>(button).performClick()
                // Report and share do nothing before the post arrives: no dialog is shown.
                assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
            }
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun readAPicturePostAndBrowseItsPictures() {
        val page = launch(PicDetailsActivity::class.java, Intent().putExtra("id", "3")).get()
        waitFor("the post") { page.findViewById<TextView>(R.id.nickname).text == "茄友小白" }
        assertEquals("周末的一支世纪六号", page.findViewById<TextView>(R.id.content).text)
        val grid = page.findViewById<RecyclerView>(R.id.addPicView)
        // Post 3 carries three pictures.
        assertEquals(3, grid.adapter!!.itemCount)
        waitFor("the comments") { comments(page).adapter != null }
        assertEquals(listOf("茄衣油亮，保存得不错。"), said(comments(page)))

        // the second picture opens the browser on it; a long press saves it
        topRow(grid, 1).findViewById<View>(R.id.addPic).performClick()
        val browser = next(page, MNImageBrowserActivity::class.java)
        // The browser starts on the tapped picture, shown as its position out of the total.
        assertTrue(texts(browser.window.decorView).contains("2/3"))
        settle()
        val pager = views(browser.window.decorView).filterIsInstance<ViewPager>().single()
        assertEquals(1, pager.currentItem)
        // The long press opens a confirm dialog; saving relies on the storage permissions the base
        // class grants before each test.
        pager.getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirmation_yes).performClick()
        assertEquals("已保存到相册!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moreRecommendedAndHotPosts() {
        // Extra articles give the hot list more than one page.
        articles(22, "笔记")
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "5")).get()
        waitFor("the lists") { page.findViewById<RecyclerView>(R.id.mHot).adapter != null && page.findViewById<RecyclerView>(R.id.mRecommend).adapter != null }

        // Row 0 of each list on the detail page is a header whose "more" button opens
        // MoreActivity.
        topRow(page.findViewById(R.id.mRecommend), 0).findViewById<View>(R.id.headview_more).performClick()
        val recommended = next(page, MoreActivity::class.java)
        val best = recommended.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("推荐") { best.adapter?.itemCount == 2 }
        assertEquals("推荐", recommended.findViewById<TextView>(R.id.center_txt).text)

        topRow(page.findViewById(R.id.mHot), 0).findViewById<View>(R.id.headview_more).performClick()
        val hot = next(page, MoreActivity::class.java)
        val list = hot.findViewById<RecyclerView>(R.id.mRecycleView)
        // 20 hot posts a page, then 30 after load-more, all distinct, so page 2 repeats none of
        // page 1.
        waitFor("热门") { list.adapter?.itemCount == 20 }
        pull(list, up = true)
        waitFor("热门 page 2") { list.adapter?.itemCount == 30 }
        val shown = rowTexts(list)
        assertTrue(shown[0].startsWith("新手入门"))
        assertEquals(30, shown.toSet().size)

        // a picture post in the list opens the picture page
        topRow(list, 1).performClick()
        // Row 1 is a picture post, so the hot list opens the picture page with its id rather than
        // the article page.
        val opened = shadowOf(hot).nextStartedActivity
        assertEquals(PicDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("3", opened.getStringExtra("id"))

        // while a pull to refresh is on its way, the rows shown still open their posts
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() }
        try {
            // With requests held by the TestScheduler, the refresh never gets its answer, so the
            // rows stay those already loaded.
            refresher(list).autoRefresh()
            settle()
            topRow(list, 1).performClick()
            // Row 1 still opens post 3: the rows keep their data while the refresh is in flight.
            assertEquals("3", shadowOf(hot).nextStartedActivity.getStringExtra("id"))
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun readAQuestionWithItsAcceptedAnswer() {
        // User 13800000003 is the one who accepts answers in the next test, so this call marks
        // answer 7 as accepted for question 4 before the page loads.
        call("m=answer&a=answer_do_best", "access_token" to token("13800000003"), "id" to "7")
        // Logging in first, so the like at the end is sent with a token.
        login()
        val page = launch(QuestionDetailsActivity::class.java, Intent().putExtra("id", "4")).get()
        // The accepted-answer header appears only once the question and its accepted answer have
        // loaded.
        waitFor("the accepted answer") { page.findViewById<View>(R.id.headView).visibility == View.VISIBLE }
        assertEquals("雪茄剪口应该剪多少？", page.findViewById<TextView>(R.id.mTitle).text)
        assertTrue(texts(page.findViewById(R.id.tv_note_content)).any { it.contains("怕剪太多茄衣散开") })
        val best = page.findViewById<View>(R.id.headView_item)
        assertTrue(texts(page.findViewById(R.id.headView)).contains("采纳答案"))
        assertTrue(texts(best).containsAll(listOf("雪茄馆长", "用双刃剪一次剪断，不要超过帽口。")))

        // both answers, newest first; the hot list puts the liked one first
        waitFor("the answers") { comments(page).adapter?.itemCount == 2 }
        // New answers are newest first, so the accepted answer (7) comes before answer 6.
        assertEquals(listOf("用双刃剪一次剪断，不要超过帽口。", "剪到帽口线以内 2 毫米左右即可。"), said(comments(page)))
        page.findViewById<View>(R.id.hotBtn).performClick()
        waitFor("the hot answers") { comments(page).adapter?.itemCount == 2 }
        // The hot order puts answer 6 first, reversing the new order.
        assertEquals("剪到帽口线以内 2 毫米左右即可。", said(comments(page))[0])

        // liking the accepted answer
        best.findViewById<View>(R.id.likeCount).performClick()
        waitFor("the like") { ShadowToast.getTextOfLatestToast() == "赞好啦！" }
        // The count on the accepted answer goes from 0 to 1 without reloading the page.
        assertEquals("1", best.findViewById<TextView>(R.id.likeCount).text)
    }

    @Test
    fun theAskerAcceptsAnAnswerAndItIsPinned() {
        login("13800000003")
        val page = launch(QuestionDetailsActivity::class.java, Intent().putExtra("id", "4")).get()
        // The page adds its comment fragment once the question loads; checking for it first keeps
        // comments() from failing on single().
        waitFor("the answers") { page.supportFragmentManager.fragments.any { it is CommentFragment } && comments(page).adapter?.itemCount == 2 }
        val accept = topRow(comments(page), 1).findViewById<View>(R.id.confirm)
        // Only the asker sees the accept button, here on the older answer in row 1.
        assertEquals(View.VISIBLE, accept.visibility)
        accept.performClick()
        waitFor("the accepted answer") { page.findViewById<View>(R.id.headView).visibility == View.VISIBLE }
        // The header now shows the accepted answer and its author.
        assertTrue(texts(page.findViewById(R.id.headView_item)).containsAll(listOf("老烟枪", "剪到帽口线以内 2 毫米左右即可。")))
    }

    @Test
    fun aQuestionOpenedOnAnAnswerShowsItsReplies() {
        // answerId with isComment "1" makes the page open the reply thread of answer 6 on its own,
        // with no tap.
        val page = launch(QuestionDetailsActivity::class.java,
            Intent().putExtra("id", "4").putExtra("answerId", "6").putExtra("isComment", "1")).get()
        // peekNextStartedActivity only looks, leaving the intent for next() to take.
        waitFor("the reply thread") { shadowOf(page).peekNextStartedActivity() != null }
        val thread = next(page, CommentOneActivity::class.java)
        assertEquals("1条回复", thread.findViewById<TextView>(R.id.replay_count).text)
        waitFor("the replies") { comments(thread).adapter != null }
        assertEquals(listOf("谢谢，试了一下很好。"), said(comments(thread)))
    }

    @Test
    fun articleCommentsAndAReplyThread() {
        val page = launch(ContentDetailsActivity::class.java, Intent().putExtra("id", "1")).get()
        waitFor("the comments") { comments(page).adapter?.itemCount == 2 }
        // Row 1 is the older comment; it has two replies.
        val first = topRow(comments(page), 1)
        assertTrue(texts(first).containsAll(listOf("老烟枪", "2024-03-01", "2", "查看回复(2)")))

        // liking a comment counts it at once
        login()
        // Liking row 0 without a reload; the count shown there becomes 1.
        topRow(comments(page), 0).findViewById<View>(R.id.icon_count).performClick()
        waitFor("the like") { ShadowToast.getTextOfLatestToast() == "赞好啦！" }
        assertEquals("1", topRow(comments(page), 0).findViewById<TextView>(R.id.likeCount).text)

        // its reply thread: the comment on top, then the replies, a reply to a reply naming whom it answers
        topRow(comments(page), 1).findViewById<View>(R.id.item_replay).performClick()
        val thread = next(page, CommentOneActivity::class.java)
        // The thread screen shows the reply count and the comment itself on top.
        assertEquals("2条回复", thread.findViewById<TextView>(R.id.replay_count).text)
        assertTrue(texts(thread.findViewById(R.id.answer_ly)).contains("写得很实用，收藏了！"))
        waitFor("the replies") { comments(thread).adapter?.itemCount == 2 }
        // Replies are newest first; the reply to a reply carries its target's name as a prefix.
        assertEquals(listOf("回复茄友小白：一起交流！", "同感，新手受益。"), said(comments(thread)))

        // the full comment screen of the post
        page.findViewById<View>(R.id.mComment).performClick()
        // mComment opens the same thread activity for the whole post's comments.
        val all = next(page, CommentOneActivity::class.java)
        waitFor("all comments") { comments(all).adapter?.itemCount == 2 }
        all.findViewById<View>(R.id.hotBtn).performClick()
        waitFor("the hot comments") { comments(all).adapter?.itemCount == 2 }
        assertEquals("写得很实用，收藏了！", said(comments(all))[0])
    }

    @Test
    fun replyThreadsOnPicturesAnswersAndCigars() {
        // A reply to comment 5 on picture post 3, made directly so the picture page's thread has
        // one reply.
        call("m=Comment&a=post_comment", "access_token" to token("13800000003"), "post_id" to "3", "post_uid" to "3",
            "parentid" to "5", "content" to "谢谢夸奖！", "photo" to "")
        val pic = launch(PicDetailsActivity::class.java, Intent().putExtra("id", "3")).get()
        assertEquals(listOf("谢谢夸奖！"), thread(pic, 0))

        val question = launch(QuestionDetailsActivity::class.java, Intent().putExtra("id", "4")).get()
        // Row 1 of question 4 is answer 6, whose thread holds one reply.
        assertEquals(listOf("谢谢，试了一下很好。"), thread(question, 1))

        // The cigar detail page takes its cigar through a parcelable extra, so the first cigar the
        // server lists for that keyword is fetched and parcelled as mData next to id 101.
        val cigar = call("m=cigar&a=cigarlist", "keyword" to "世纪六号", "page" to "1")
            .getAsJsonObject("data").getAsJsonArray("list")[0]
        val bundle = Bundle().apply { putParcelable("mData", Gson().fromJson(cigar, CigarHouseDataBean::class.java)) }
        val details = launch(CigarDetailsActivity::class.java, Intent().putExtra("id", "101").putExtras(bundle)).get()
        waitFor("the cigar comments") { comments(details).adapter?.itemCount == 1 }
        // Cigar comments carry a rating bar, unlike post comments.
        assertEquals(View.VISIBLE, topRow(comments(details), 0).findViewById<View>(R.id.ratingbar).visibility)
        assertEquals(listOf("同意，值得收藏。"), thread(details, 0))
    }

    @Test
    fun searchPostsPageThroughAndOpenWhatIsTapped() {
        // 22 titles containing the keyword, plus the seed posts that contain it.
        articles(22, "雪茄笔记")
        val search = launch(SearchActivity::class.java).get()
        search.findViewById<EditText>(R.id.search_content).setText("雪茄")
        search.findViewById<View>(R.id.btn_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("the results") { list.adapter?.itemCount == 20 }
        pull(list, up = true)
        // 27 results: 20 on page 1 and 7 on page 2.
        waitFor("page 2") { list.adapter?.itemCount == 27 }
        val title = topRow(list, 26).findViewById<TextView>(R.id.content).text as Spanned
        assertEquals("新手入门：如何挑选第一支雪茄", title.toString())
        // The highlight span starts at the keyword inside the title: in "新手入门：如何挑选第一支雪茄" the
        // keyword begins at character 12.
        assertEquals(12, title.getSpanStart(title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()))
        // Rows 23 and 22 are a picture post and a question, so each opens its own kind of page
        // with its id.
        topRow(list, 23).performClick()
        assertEquals("6", next(search, PicDetailsActivity::class.java).intent.getStringExtra("id"))
        topRow(list, 22).performClick()
        assertEquals("7", next(search, QuestionDetailsActivity::class.java).intent.getStringExtra("id"))
        pull(list, up = false)
        // Refreshing drops page 2 again.
        waitFor("page 1 again") { list.adapter?.itemCount == 20 }

        // another keyword: its own titles, highlighted, and its own posts open
        search.findViewById<EditText>(R.id.search_content).setText("第一支")
        search.findViewById<View>(R.id.btn_search).performClick()
        // A new search replaces the earlier results, here with 3 titles.
        waitFor("the new results") { list.adapter?.itemCount == 3 }
        assertEquals(listOf("参赛：第一支雪茄", "我的第一支：帕特加斯 D4", "新手入门：如何挑选第一支雪茄"),
            (0..2).map { topRow(list, it).findViewById<TextView>(R.id.content).text.toString() })
        topRow(list, 1).performClick()
        assertEquals("5", next(search, ContentDetailsActivity::class.java).intent.getStringExtra("id"))

        // a space typed after the keyword: the server finds the titles without it, shown unmarked
        search.findViewById<EditText>(R.id.search_content).setText("保湿 ")
        search.findViewById<View>(R.id.btn_search).performClick()
        // The space is kept in the box but the search still finds one post.
        waitFor("the results") { list.adapter?.itemCount == 1 }
        assertEquals("雪茄保湿的五个要点", topRow(list, 0).findViewById<TextView>(R.id.content).text.toString())
    }

    @Test
    fun searchHistoryAndGuessedKeywords() {
        val first = launch(SearchActivity::class.java).get()
        val guessed = first.findViewById<RecyclerView>(R.id.mFavorite)
        // Row 0 of the guessed list is its heading; five keywords follow.
        waitFor("猜你喜欢") { guessed.adapter?.itemCount == 6 }
        assertEquals(listOf("猜你喜欢", "高希霸", "保湿", "入门", "剪口", "雪茄柜"), rowTexts(guessed))
        for (keyword in listOf("保湿", "规范")) {
            first.findViewById<EditText>(R.id.search_content).setText(keyword)
            // Each search adds its keyword to the stored history; the base class clears it before
            // every test.
            first.findViewById<View>(R.id.btn_search).performClick()
        }

        // the next time: the history, newest last; a history chip searches again; the bin clears it
        val search = launch(SearchActivity::class.java).get()
        val history = search.findViewById<RecyclerView>(R.id.mHistory)
        // A new search screen reads the history back, heading first, in the order searched.
        assertEquals(listOf("历史记录", "保湿", "规范"), rowTexts(history))
        // Row 2 is the second keyword searched, which finds a single post.
        topRow(history, 2).performClick()
        val list = search.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("the results") { list.adapter?.itemCount == 1 }
        assertEquals("官方公告：社区规范", topRow(list, 0).findViewById<TextView>(R.id.content).text.toString())
        val again = launch(SearchActivity::class.java).get()
        // The bin on the heading row clears every entry, leaving only the heading.
        topRow(again.findViewById(R.id.mHistory), 0).findViewById<View>(R.id.head_img).performClick()
        assertEquals(listOf("历史记录"), rowTexts(again.findViewById(R.id.mHistory)))

        // a guessed keyword searches too
        val guessedList = again.findViewById<RecyclerView>(R.id.mFavorite)
        waitFor("猜你喜欢") { guessedList.adapter?.itemCount == 6 }
        // Row 3 of the guessed list puts its keyword in the search box and runs the search.
        topRow(guessedList, 3).performClick()
        waitFor("the results") { again.findViewById<RecyclerView>(R.id.mRecycleView).adapter?.itemCount == 1 }
        assertEquals("入门", again.findViewById<EditText>(R.id.search_content).text.toString())
    }

    @Test
    fun aKeywordThatMatchesNothingSaysSo() {
        val search = launch(SearchActivity::class.java).get()
        val find = { keyword: String ->
            search.findViewById<EditText>(R.id.search_content).setText(keyword)
            search.findViewById<View>(R.id.btn_search).performClick()
        }
        find("雪茄")
        // A search with results first, so the empty view below must replace a filled list.
        waitFor("the results") { search.findViewById<RecyclerView>(R.id.mRecycleView).adapter?.itemCount == 5 }
        // each later search that finds nothing names its own keyword
        for (keyword in listOf("xyz", "abc")) {
            find(keyword)
            waitFor("the empty view") { search.findViewById<TextView>(R.id.emptyText)?.text.toString() == "没有找到 $keyword 的相关信息" }
        }
    }

    @Test
    fun searchCigarsAndOpenOne() {
        // Type "0" makes the screen search cigars instead of posts and hides the guessed keywords.
        val search = launch(SearchActivity::class.java, Intent().putExtra("type", "0")).get()
        search.findViewById<EditText>(R.id.search_content).setText("高希霸")
        search.findViewById<View>(R.id.btn_search).performClick()
        val list = search.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("the cigars") { list.adapter?.itemCount == 3 }
        assertEquals(View.GONE, search.findViewById<View>(R.id.mFavorite).visibility)
        assertEquals(listOf("高希霸 世纪六号", "高希霸 世纪二号", "高希霸 贝伊可 52"),
            (0..2).map { topRow(list, it).findViewById<TextView>(R.id.cigar_name).text.toString() })
        topRow(list, 1).performClick()
        val cigar = next(search, CigarDetailsActivity::class.java)
        // Row 1 is the second cigar, whose id is 102.
        assertEquals("102", cigar.intent.getStringExtra("id"))
        assertEquals("高希霸 世纪二号", cigar.findViewById<TextView>(R.id.cigar_name).text.toString())

        // another keyword is highlighted; one that matches nothing says so
        search.findViewById<EditText>(R.id.search_content).setText("世纪")
        search.findViewById<View>(R.id.btn_search).performClick()
        waitFor("the new cigars") { list.adapter?.itemCount == 2 }
        val name = topRow(list, 0).findViewById<TextView>(R.id.cigar_name).text as Spanned
        // In "高希霸 世纪六号" the keyword starts after the brand and a space, at character 4.
        assertEquals(4, name.getSpanStart(name.getSpans(0, name.length, ForegroundColorSpan::class.java).single()))
        search.findViewById<EditText>(R.id.search_content).setText("xyz")
        search.findViewById<View>(R.id.btn_search).performClick()
        waitFor("the empty view") { search.findViewById<TextView>(R.id.emptyText)?.text.toString() == "没有找到 xyz 的相关信息" }
    }

    // ---- helpers

    /** The list of home tab [tab], shown. */
    private fun feed(main: MainActivity, tab: Int): RecyclerView {
        // The fragment for a tab may be created only when its page is selected, so the tab is
        // switched and the looper run before mStack is read.
        main.findViewById<ViewPager>(R.id.main_viewpager).currentItem = tab
        settle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // mStack holds one fragment per tab, in tab order.
        return home.mStack[tab].view!!.findViewById(R.id.mRecycleView)
    }

    /** The comment list shown in a detail page. */
    private fun comments(page: FragmentActivity): RecyclerView =
        page.supportFragmentManager.fragments.filterIsInstance<CommentFragment>().single { !it.isHidden }
            .view!!.findViewById(R.id.mRecycleView)

    /** The replies in the thread that row [i] of [page]'s comment list opens. */
    private fun thread(page: FragmentActivity, i: Int): List<String> {
        // The elvis binds tighter than the comparison, so a list with no adapter counts as 0 rows
        // and keeps the wait going.
        waitFor("the comments") { comments(page).adapter?.itemCount ?: 0 > i }
        topRow(comments(page), i).findViewById<View>(R.id.item_replay).performClick()
        // next() checks that the tap started the thread screen and builds it.
        val thread = next(page, CommentOneActivity::class.java)
        waitFor("the replies") { comments(thread).adapter != null }
        return said(comments(thread))
    }

    /** What each comment of [list] says. */
    private fun said(list: RecyclerView): List<String> =
        (0 until list.adapter!!.itemCount).map { topRow(list, it).findViewById<TextView>(R.id.content).text.toString() }

    /**
     * The view and every view under it, depth first; unlike texts(), hidden views are included.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Row [i] of [list], scrolled to the top (or as far as the list goes). */
    private fun topRow(list: RecyclerView, i: Int): View {
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
        // Running the looper lets the list lay out after the scroll; without it the holder for row
        // i may not exist yet and the lookup fails.
        settle()
        // Fails with a null error if the row still has no holder.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The texts of every row of [list], one string a row. */
    private fun rowTexts(list: RecyclerView): List<String> =
        (0 until list.adapter!!.itemCount).map { texts(topRow(list, it)).joinToString(" ") }

    /**
     * The nearest SmartRefreshLayout above the view; the list need not be its direct child.
     */
    private fun refresher(list: View): SmartRefreshLayout {
        var v = list.parent
        while (v !is SmartRefreshLayout) v = v.parent
        return v
    }

    /** A finger drag over [list]'s refresh layout: down (refresh) or, at the list's end, up (load-more). */
    private fun pull(list: RecyclerView, up: Boolean) {
        // Load-more only takes an upward drag once the last row is shown, and refresh a downward
        // one once the first row is; so the list is scrolled there first.
        topRow(list, if (up) list.adapter!!.itemCount - 1 else 0)
        val layout = refresher(list)
        val x = layout.width / 2f
        val y = layout.height / 2f
        // 400 px from the layout's centre: negative moves the finger up, for load-more.
        val dy = if (up) -400f else 400f
        // Down, a move halfway, a move to the end and up there, so the layout sees a drag that
        // goes past the start rather than one jump.
        for ((action, to) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy / 2,
                MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
            // Both times are 0 and the meta state is 0; the layout only sees positions and
            // actions.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, to, 0))
        }
    }

    /** [n] articles by USER titled "[title] 0".."[title] n-1", newest last. */
    private fun articles(n: Int, title: String) {
        // One token for every post, so the login is called once.
        val token = token(USER)
        repeat(n) {
            // Each post's content is a JSON list with one text block holding the title.
            call("m=posts&a=newpost", "access_token" to token, "title" to "$title $it",
                "content" to "[{\"type\":\"text\",\"value\":\"$title\"}]")
        }
    }
}
