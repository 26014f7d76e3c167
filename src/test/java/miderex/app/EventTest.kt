/*
 * Robolectric tests that drive the event screens through their views while the server object held
 * by AppTest answers the requests. Each test launches an activity, taps or drags its views, then
 * polls with waitFor until the asynchronous load shows the expected rows. eventsTab, eventsPager,
 * fragment and list walk from MainActivity down to a fragment's RecyclerView. shown, numbers and
 * titles read the rows currently laid out, and pullUp sends touches that make a SmartRefreshLayout
 * load more. field reads private fields by reflection, so one test can change the server's stored
 * data before anything launches.
 */
package miderex.app

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import miderex.app.ui.activity.ActivityDetailsActivity
import miderex.app.ui.activity.ActivityInfoActivity
import miderex.app.ui.activity.CreateNewPicActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.MyActivityActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.fragment.ActivityCurrentFragment
import miderex.app.ui.fragment.ActivityPastFragment
import miderex.app.ui.fragment.MainActivityFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Events: the current event, past events and an event's entries, my events. The screen
 * is tall enough to show every row.
 */
@Config(qualifiers = "h1200dp")
class EventTest : AppTest() {

    @Test
    fun currentEventShowsItsRulesAndEntriesSortedByNumberOrLikes() {
        login()
        val main = eventsTab()
        val list = list(main, ActivityCurrentFragment::class.java)
        // Entries arrive asynchronously, so the order is polled; before any sort button is tapped
        // they come by number ascending.
        waitFor("the entries") { numbers(list) == listOf("1", "2") }
        assertTrue(texts(list).containsAll(listOf("晒出你的第一支雪茄", "进行中", "我的第一支：帕特加斯 D4", "老烟枪")))

        // findViewById on the RecyclerView returns the first matching view, the header's button;
        // the first tap sorts by number descending and the second tap switches back to ascending.
        list.findViewById<View>(R.id.mNum).performClick()
        waitFor("by number, last first") { numbers(list) == listOf("2", "1") }
        list.findViewById<View>(R.id.mNum).performClick()
        waitFor("by number") { numbers(list) == listOf("1", "2") }
        // Entry 2 has more likes than entry 1, so the first like-sort gives 2, 1 and the second
        // tap reverses it to 1, 2.
        list.findViewById<View>(R.id.mLike).performClick()
        waitFor("most liked first") { numbers(list) == listOf("2", "1") }
        list.findViewById<View>(R.id.mLike).performClick()
        waitFor("least liked first") { numbers(list) == listOf("1", "2") }

        list.findViewById<View>(R.id.mInfo).performClick()
        val rules = next(main, ActivityInfoActivity::class.java)
        assertTrue(texts(rules.window.decorView).contains("按点赞数评出前三名，奖品为雪茄柜一台。"))
        // After the least-liked sort the rows read 1, 2, so index 1 is entry number 2, whose post
        // id is expected to be "6".
        shown(list)[1].performClick()
        // nextStartedActivity returns the intent the tap asked for, without running
        // PicDetailsActivity.
        val entry = shadowOf(main).nextStartedActivity
        assertEquals(PicDetailsActivity::class.java.name, entry.component!!.className)
        assertEquals("6", entry.getStringExtra("id"))
    }

    @Test
    fun noEventRunningLeavesTheCurrentTabEmpty() {
        (field(field(field(server, "api"), "store"), "activities") as MutableList<*>).removeAt(0)
        val main = eventsTab()
        eventsPager(main).currentItem = 1
        val past = list(main, ActivityPastFragment::class.java)
        waitFor("the past events") { titles(past) == listOf("春季品鉴征文", "雪茄柜晒图大赛") }
        // The current tab's list lays out no rows, so not even a header text is found.
        assertEquals(emptyList<String>(), texts(list(main, ActivityCurrentFragment::class.java)))
    }

    @Test
    fun pastEventsLoadOnceAndOpenTheirDetails() {
        val main = eventsTab()
        eventsPager(main).currentItem = 1
        val past = list(main, ActivityPastFragment::class.java)
        waitFor("the past events") { titles(past) == listOf("春季品鉴征文", "雪茄柜晒图大赛") }
        // The list's parent is the refresh layout that owns the footer, so the drag goes there
        // rather than to the list.
        pullUp(past.parent as View)
        // The list is moved down while the footer shows, and translationY returns to 0 once the
        // load-more has ended.
        waitFor("the load-more") { past.translationY == 0f }
        // Both past events came on the first page, so the load-more adds nothing and no title is
        // repeated.
        assertEquals(listOf("春季品鉴征文", "雪茄柜晒图大赛"), titles(past))

        shown(past)[0].performClick()
        val details = next(main, ActivityDetailsActivity::class.java)
        waitFor("the event") { texts(details.window.decorView).containsAll(listOf("春季品鉴征文", "已结束")) }
    }

    @Test
    fun eventDetailsListTheEntriesAndMineAmongThem() {
        login()
        val details = launch(ActivityDetailsActivity::class.java, Intent().putExtra("activity_id", "1")).get()
        val list = details.findViewById<RecyclerView>(R.id.mRecycleView)
        // Without a sort tap, the details screen lists the entries most liked first.
        waitFor("the entries, most liked first") { numbers(list) == listOf("2", "1") }

        // The header's my-entries button opens a second ActivityDetailsActivity that shows only
        // the user's entries, with its own title.
        list.findViewById<View>(R.id.mMyActivity).performClick()
        val mine = next(details, ActivityDetailsActivity::class.java)
        val myList = mine.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("my entries") { numbers(myList) == listOf("1") }
        assertEquals("我参与评选的内容", mine.findViewById<TextView>(R.id.center_txt).text.toString())
        assertTrue(texts(myList).contains("我的第一支：帕特加斯 D4"))

        // with 21 entries, page 2 follows; coming back to the page reloads it without repeats
        val token = token(USER)
        // Two entries exist already, so 19 more make 21: a full first page of 20, and a second
        // page that holds 1 entry.
        repeat(19) { call("m=posts&a=newshowpic", "access_token" to token, "content" to "参赛 $it", "activityId" to "1") }
        val page = launch(ActivityDetailsActivity::class.java, Intent().putExtra("activity_id", "1"))
        waitFor("page 1") { page.get().mData.size == 20 }
        val entries = page.get().findViewById<RecyclerView>(R.id.mRecycleView)
        row(entries, entries.adapter!!.itemCount - 1)
        pullUp(entries.parent as View)
        waitFor("page 2") { page.get().mData.size == 21 }
        // The activity goes through stop and restart without being recreated, so the list is
        // reloaded in the same activity.
        page.pause().stop().restart().start().resume()
        // The wait ends once the reload has replaced the 21 rows, and the next check looks for any
        // id that shows up twice.
        waitFor("the reload") { page.get().mData.size != 21 }
        val ids = page.get().mData.map { it.id }
        assertEquals(ids.toSet().size, ids.size)
    }

    @Test
    fun myEventsListTheEventIEnterByPosting() {
        // The admin has not entered an event yet, so his events screen shows its empty-state text.
        login(ADMIN, "admin123")
        val before = launch(MyActivityActivity::class.java).get()
        assertTrue(texts(before.window.decorView).contains("暂无活动内容"))

        val create = launch(CreateNewPicActivity::class.java).get()
        // The event switch turns visible only after the current event has loaded; the post
        // published below joins that event.
        waitFor("the current event") { create.findViewById<View>(R.id.mActivity).visibility == View.VISIBLE }
        create.findViewById<TextView>(R.id.mTitle).text = "馆长的参赛作品"
        create.findViewById<RecyclerView>(R.id.addPicView).let { grid ->
            waitFor("the image slot") { grid.findViewHolderForAdapterPosition(0) != null }
            grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.addPic).performClick()
        }
        // The latest dialog is the image-source chooser, and mGallery opens the gallery that
        // pickImage answers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mGallery).performClick()
        pickImage(create)
        create.findViewById<View>(R.id.right_txt).performClick()
        waitFor("the picture post") { create.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())

        val after = launch(MyActivityActivity::class.java).get()
        val events = after.findViewById<RecyclerView>(R.id.mRecycleView)
        waitFor("my event") { titles(events) == listOf("晒出你的第一支雪茄") }
        assertTrue(texts(events).contains("进行中"))
        shown(events)[0].performClick()
        val mine = next(after, ActivityDetailsActivity::class.java)
        val entries = mine.findViewById<RecyclerView>(R.id.mRecycleView)
        // The admin's post is entry number 3, after the two entries that were already there.
        waitFor("my entry") { numbers(entries) == listOf("3") }
        assertTrue(texts(entries).contains("馆长的参赛作品"))
        // a pull to refresh reloads my events and ends, so the next pull starts again
        val refresh = after.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        // autoRefresh returns true only when a refresh starts; it returns false while a refresh is
        // still running, so polling until it is true again shows the first refresh has ended.
        assertTrue(refresh.autoRefresh())
        waitFor("the refresh to end") { refresh.autoRefresh() }
    }

    /** MainActivity on the home Events tab (tab 1). */
    private fun eventsTab(): Activity {
        val main = launch(MainActivity::class.java).get()
        // Index 1 of the home pager is the events tab.
        main.findViewById<ViewPager>(R.id.main_viewpager).currentItem = 1
        return main
    }

    /**
     * The events fragment holds its own pager: page 0 shows the current event and page 1 shows
     * past events.
     */
    private fun eventsPager(main: Activity) = fragment(main, MainActivityFragment::class.java).view!!.findViewById<ViewPager>(R.id.quest_viewpager)

    private fun list(main: Activity, cls: Class<out Fragment>) = fragment(main, cls).view!!.findViewById<RecyclerView>(R.id.mRecycleView)

    /**
     * The event tab fragments are children of MainActivityFragment, so the search goes down
     * through each child fragment manager; first throws if no fragment of cls exists.
     */
    private fun fragment(main: Activity, cls: Class<out Fragment>): Fragment {
        val all = (main as FragmentActivity).supportFragmentManager.fragments
        fun under(list: List<Fragment>): List<Fragment> = list + list.flatMap { under(it.childFragmentManager.fragments) }
        return under(all).first { cls.isInstance(it) }
    }

    /** The entry and event rows shown, in order (headers left out). */
    private fun shown(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.mNum_txt) != null || it.findViewById<View>(R.id.activity_txt) != null && it.findViewById<View>(R.id.mInfo) == null }

    private fun numbers(list: RecyclerView) = shown(list).map { it.findViewById<TextView>(R.id.mNum_txt).text.toString() }

    private fun titles(list: RecyclerView) = shown(list).map { it.findViewById<TextView>(R.id.activity_txt).text.toString() }

    /** Drags [layout] (a SmartRefreshLayout) up past its footer and lets go, as a load-more. */
    private fun pullUp(layout: View) {
        // Coordinates are in the layout's own frame; with a height of 1000 the finger goes down at
        // 999, moves to 950, past the touch slop, then to -2000, far beyond the footer, and lifts
        // there.
        val y = layout.height.toFloat()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y - 1, MotionEvent.ACTION_MOVE to y - 50,
                MotionEvent.ACTION_MOVE to -2 * y, MotionEvent.ACTION_UP to -2 * y)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0))
        }
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, and o!! throws when a
     * step in the chain is null.
     */
    private fun field(o: Any?, name: String): Any? = o!!.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
}
