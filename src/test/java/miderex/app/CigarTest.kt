/*
 * Robolectric tests that drive the cigar catalogue, the scoring screen and the user's warehouse
 * end to end, using screens launched through activity controllers and a server reached with
 * call(). Seeding goes through stock(), which posts the app's own add request directly, and
 * stocked() reads the server's records back so UI actions can be checked against stored data.
 * Tests that start new screens pick them up with next() from the screen that started them. Results
 * are delivered back by hand with receiveResult, because the finished child does not report to its
 * parent on its own here. Star ratings are read back through stars(), which sums the drawable
 * levels of the five star images.
 */
package miderex.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import miderex.app.ui.activity.CigarAddActivity
import miderex.app.ui.activity.CigarDetailsActivity
import miderex.app.ui.activity.CigarInfoAddActivity
import miderex.app.ui.activity.CigarItemActivity
import miderex.app.ui.activity.CigarScoreActivity
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.WareHouseDetailsActivity
import miderex.app.ui.activity.WareHouseFragmentActivity
import miderex.app.ui.fragment.ScoreFragment
import miderex.app.utils.ImageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The cigar catalogue, scoring a cigar, and my warehouse. */
class CigarTest : AppTest() {

    /** How many stars [bar] fills, halves included. */
    private fun stars(bar: View) = (0 until 5).sumOf { ((bar as ViewGroup).getChildAt(it) as ImageView).drawable.level / 10000.0 }

    private fun text(host: Activity, id: Int) = host.findViewById<TextView>(id).text.toString()

    private fun click(host: Activity, id: Int) = host.findViewById<View>(id).performClick()

    /** Taps star [n] of the rating bar on [host]. */
    private fun rate(host: Activity, n: Int) = host.findViewById<ViewGroup>(R.id.ratingbar).getChildAt(n - 1).performClick()

    /** Taps the style tags at [at] on the score or add screen [host]. */
    private fun tag(host: Activity, vararg at: Int) = at.forEach { row(list(host.window.decorView), it).findViewById<View>(R.id.content).performClick() }

    /** The details page of cigar [i] of series [brand], opened from the series' cigar list. */
    private fun details(brand: String, i: Int): CigarDetailsActivity {
        // The title is empty and the type is "visit"; the cigar list is then read from the
        // launched screen's decor view.
        val items = launch(CigarItemActivity::class.java, Intent().putExtra("title", "").putExtra("brand_id", brand).putExtra("type", "visit")).get()
        val cigars = list(items.window.decorView)
        // Waits for more than i rows so that row(cigars, i) below exists; asking for index 0 needs
        // at least one loaded cigar.
        waitFor("the cigars") { (cigars.adapter?.itemCount ?: 0) > i }
        row(cigars, i).performClick()
        return next(items, CigarDetailsActivity::class.java)
    }

    /** My warehouse as the Me tab opens it, with its list. */
    private fun warehouse() = launch(WareHouseFragmentActivity::class.java).let { it to list(it.get().window.decorView) }

    /** Puts a cigar into USER's warehouse outside the app, as the app's add request does. */
    private fun stock(cigar: String, amount: String, score: String, tags: String, note: String = "", photos: String = "") {
        call("m=Cigar&a=addMyCigarWareHouse", "access_token" to token(), "cigar_id" to cigar, "amount" to amount,
            "score" to score, "tags" to tags, "content" to note, "photos" to photos)
    }

    /** USER's warehouse entries as the server holds them, newest first. */
    private fun stocked(): List<JsonObject> =
        call("m=Cigar&a=warehouse", "access_token" to token(), "page" to "1").getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    /**
     * Walks brand tabs, a brand's series list, a series' cigar list and one cigar's page, then
     * checks that the Score tab reloads series added on the server and that its warehouse button
     * starts the warehouse screen.
     */
    @Test
    fun brandsSeriesAndCigarsLeadToACigarsDetailsWithMyScore() {
        login()
        val main = launch(MainActivity::class.java).get()
        main.findViewById<View>(R.id.lin_view_score).performClick()
        val score = main.supportFragmentManager.fragments.first { it is ScoreFragment } as ScoreFragment
        score.view!!.findViewById<View>(R.id.clickRefresh).performClick()  // "加载失败，点击刷新" shows while they load
        val brands = score.view!!.findViewById<TabLayout>(R.id.ware_house_layout)
        waitFor("the brands") { brands.tabCount == 3 }
        // Each tab's custom view carries the brand name as its first text.
        assertEquals(listOf("高希霸", "蒙特克里斯托", "帕特加斯"), (0 until 3).map { texts(brands.getTabAt(it)!!.customView!!)[0] })
        // mStack[0] is the page of the first brand tab; its list holds that brand's series as
        // "name-English name" rows.
        val series = list(score.mStack[0].view!!)
        waitFor("the series") { series.adapter?.itemCount == 2 }
        assertEquals(listOf(listOf("世纪-Siglo"), listOf("贝伊可-Behike")), rows(series))
        // the second answer built no second set of pages and tabs
        assertEquals(listOf(3, 3), listOf(score.view!!.findViewById<ViewPager>(R.id.ware_viewpager).adapter!!.count, brands.tabCount))

        // a series added meanwhile shows, once, when the Score tab is tapped again
        (stored("brands") as JsonArray).add(JsonParser.parseString("{\"brand_id\": \"13\", \"brand_name\": \"马杜罗\", \"english_name\": \"Maduro\", \"pid\": \"1\"}"))
        // Tapping the Score tab a second time triggers the reload; the record appended to the
        // stored brands has pid "1", so it appears under the first brand.
        main.findViewById<View>(R.id.lin_view_score).performClick()
        waitFor("the series again") { series.adapter?.itemCount != 2 }
        assertEquals(listOf(listOf("世纪-Siglo"), listOf("贝伊可-Behike"), listOf("马杜罗-Maduro")), rows(series))
        score.view!!.findViewById<View>(R.id.wareHouse).performClick()  // the way to my warehouse
        assertEquals(WareHouseFragmentActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        row(series, 0).performClick()
        val items = next(main, CigarItemActivity::class.java)
        assertEquals("世纪", text(items, R.id.center_txt))
        val cigars = list(items.window.decorView)
        waitFor("the cigars") { cigars.adapter?.itemCount == 2 }
        assertEquals(listOf(listOf("高希霸 世纪六号", "9.0", "奶油", "木香", "咖啡"), listOf("高希霸 世纪二号", "8.4", "奶油", "花香")), rows(cigars))
        // The rating bar's five star drawables have levels that sum to 45000 here: four at 10000
        // and one at 5000 give 4.5 stars.
        assertEquals(4.5, stars(row(cigars, 0).findViewById(R.id.ratingbar)), 0.0)

        row(cigars, 0).performClick()
        val details = next(items, CigarDetailsActivity::class.java)
        assertEquals(listOf("高希霸 世纪六号", "9.0", "型号：Cañonazo  起始年份：2003  产地：古巴  风味：中等", "长度：150mm  环经：52", "2"),
            listOf(R.id.cigar_name, R.id.mScore, R.id.line1, R.id.line2, R.id.commentCountCigar).map { text(details, it) })
        assertTrue(texts(details.findViewById(R.id.tv_note_content)).contains("历史：2002 年随世纪系列扩充推出。"))
        // The user's own score block is hidden until the user's score for this cigar has loaded.
        waitFor("my score") { details.findViewById<View>(R.id.myScore_rl).visibility == View.VISIBLE }
        assertEquals("老烟枪", text(details, R.id.nickname))
        assertEquals(5.0, stars(details.findViewById(R.id.myscore_ratingbar)), 0.0)
    }

    /**
     * Scoring needs a star rating and then at least one style tag, takes at most three tags, and a
     * second score on the same day is refused with the scoring screen left open.
     */
    @Test
    fun scoreACigarWithStarsAndOneToThreeStyleTagsOnceADay() {
        login()
        val details = details("12", 0)
        assertEquals(View.GONE, details.findViewById<View>(R.id.myScore_rl).visibility)
        click(details, R.id.right_txt)
        val score = next(details, CigarScoreActivity::class.java)
        assertEquals("高希霸 贝伊可 52", text(score, R.id.cigar_name))
        waitFor("the style tags") { list(score.window.decorView).adapter?.itemCount == 8 }
        click(score, R.id.right_txt)
        // Sending with nothing chosen is rejected before any request, first for the missing stars.
        assertEquals("请评分", toast())
        rate(score, 4)
        click(score, R.id.right_txt)
        assertEquals("请选择风格", toast())
        // Four tags are tapped; the fourth is refused with the limit toast, so three stay
        // selected.
        tag(score, 0, 2, 4, 6)
        assertEquals("最多选择3个", toast())
        click(score, R.id.right_txt)
        waitFor("the score") { toast() == "评分成功" }
        assertTrue(score.isFinishing)
        // The finished scoring screen's result code is handed to the details page by hand, which
        // makes it reload and show the new score.
        shadowOf(details).receiveResult(score.intent, shadowOf(score).resultCode, null)
        waitFor("my new score") { details.findViewById<View>(R.id.myScore_rl).visibility == View.VISIBLE }
        assertEquals(4.0, stars(details.findViewById(R.id.myscore_ratingbar)), 0.0)

        // a second score on the same day
        click(details, R.id.right_txt)
        val again = next(details, CigarScoreActivity::class.java)
        waitFor("the style tags") { list(again.window.decorView).adapter?.itemCount == 8 }
        rate(again, 2)
        tag(again, 1)
        click(again, R.id.right_txt)
        waitFor("the refusal") { toast() == "今天已经打过分了！" }
        assertFalse(again.isFinishing)
    }

    /**
     * Two entries are seeded: cigar 101 with 3 boxes and cigar 301 with 2. Row 0 of the list is a
     * header holding the total 3 + 2 = 5, and the entries follow newest first, so 301 is row 1 and
     * 101 is row 2.
     */
    @Test
    fun myWarehouseWithItsTotalAndSmokeOne() {
        stock("101", "3", "4.0", "1,2", "朋友送的", "[\"${server.baseUrl()}files/seed-a0522d.png\"]")
        stock("301", "2", "5.0", "5,6")
        login()
        val (host, list) = warehouse()
        waitFor("the warehouse") { list.adapter?.itemCount == 3 }
        val total = row(list, 0).findViewById<TextView>(R.id.mAllCount)
        assertEquals(listOf(listOf("帕特加斯 D4", "库存 ", "2", "皮革", "辛辣"), listOf("高希霸 世纪六号", "库存 ", "3", "木香", "奶油")), rows(list).drop(1))
        assertEquals(listOf(5.0, 4.0), (1..2).map { stars(row(list, it).findViewById(R.id.ratingbar)) })
        assertEquals(listOf("库存总数 ", "5"), rows(list)[0].takeLast(2))

        // Smoking one from row 1 lowers that row from 2 to 1 and the header total from 5 to 4 at
        // once, then the server record of 301, which is newest and so first in stocked(), follows.
        row(list, 1).findViewById<View>(R.id.mUse).performClick()
        assertEquals("1", rows(list)[1][2])
        assertEquals("4", total.text.toString())
        waitFor("the smoked one") { stocked()[0].get("amount").asString == "1" }

        row(list, 2).performClick()
        val details = next(host.get(), WareHouseDetailsActivity::class.java)
        assertEquals("备注：朋友送的", text(details, R.id.line3))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.imageLy).visibility)
        // In the details screen, plus and minus start from 3: +1 then -1 twice leaves 2.
        click(details, R.id.mAdd)
        click(details, R.id.mMinus)
        click(details, R.id.mMinus)
        assertEquals("2", text(details, R.id.mCount))
        details.onBackPressed()
        // Returning from details with its result intent updates row 2 to 2 and the total to 1 + 2
        // = 3; the server's second record (cigar 101) is expected to match.
        shadowOf(host.get()).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertEquals("3", total.text.toString())
        assertEquals("2", rows(list)[2][2])
        waitFor("the new count") { stocked()[1].get("amount").asString == "2" }
    }

    /**
     * A pull-up load-more that fails because the server has stopped leaves the already loaded
     * warehouse rows in place and still clickable.
     */
    @Test
    fun aLoadMoreThatFailsKeepsMyWarehouse() {
        stock("101", "3", "4.0", "1,2")
        login()
        val (host, list) = warehouse()
        waitFor("the warehouse") { list.adapter?.itemCount == 2 }
        server.stop()  // the network drops
        // The gesture is sent to the list's parent layout, which handles the pull.
        val layout = list.parent as View  // pulled up past its footer: a load-more
        val y = layout.height.toFloat()
        // Down just above the bottom edge, a small move up, then a drag far above the top: the
        // list is pulled up past its footer, then released.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y - 1, MotionEvent.ACTION_MOVE to y - 50,
                MotionEvent.ACTION_MOVE to -2 * y, MotionEvent.ACTION_UP to -2 * y)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0))
        }
        // The list's translation returns to 0 once the failed load-more has ended.
        waitFor("the failed load-more") { list.translationY == 0f }
        assertEquals("高希霸 世纪六号", rows(list)[1][0])
        row(list, 1).performClick()
        assertEquals(WareHouseDetailsActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
    }

    /**
     * Smoking from an entry with 0 boxes must leave 0; the warehouse is opened a second time so
     * that the count shown comes from the server, not from the row that was tapped.
     */
    @Test
    fun smokingFromAnEmptyBoxKeepsItAtZero() {
        stock("101", "0", "4.0", "1,2")
        login()
        val list = warehouse().second
        waitFor("the warehouse") { list.adapter?.itemCount == 2 }
        row(list, 1).findViewById<View>(R.id.mUse).performClick()
        val (_, again) = warehouse()
        waitFor("the warehouse again") { again.adapter?.itemCount == 2 }
        assertEquals(listOf("库存 ", "0"), rows(again)[1].subList(1, 3))
    }

    /**
     * Adds a cigar from the warehouse: brand then series in one stepping screen, then a cigar from
     * the series list, then the add form with stars, a tag, an amount, a note and two photos.
     */
    @Test
    fun addACigarThroughTheBrandAndSeriesSteps() {
        login()
        val (host, list) = warehouse()
        click(host.get(), R.id.right_txt)
        val steps = next(host.get(), CigarInfoAddActivity::class.java)
        val choices = list(steps.window.decorView)
        waitFor("the brands") { choices.adapter?.itemCount == 3 }
        assertEquals("新增雪茄", text(steps, R.id.center_txt))
        row(choices, 0).performClick()
        waitFor("the series") { choices.adapter?.itemCount == 2 }
        assertEquals(listOf(listOf("世纪-Siglo"), listOf("贝伊可-Behike")), rows(choices))
        var loads = 0
        // Counts full data-set changes on the step list, to show that opening a series reloads
        // that list once instead of emptying it.
        choices.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { loads++ } })
        row(choices, 0).performClick()
        val items = next(steps, CigarItemActivity::class.java)
        waitFor("the series reloaded") { loads == 1 }
        assertEquals(listOf(listOf("世纪-Siglo"), listOf("贝伊可-Behike")), rows(choices))  // still there on the way back
        val cigars = list(items.window.decorView)
        waitFor("the cigars") { cigars.adapter?.itemCount == 2 }
        row(cigars, 1).performClick()
        val add = next(items, CigarAddActivity::class.java)
        assertEquals("高希霸 世纪二号", text(add, R.id.cigar_name))
        waitFor("the style tags") { list(add.window.decorView).adapter?.itemCount == 8 }

        tag(add, 2)
        click(add, R.id.right_txt)
        // A tag alone is not enough; the add form asks for the score before anything else is
        // checked.
        assertEquals("请选择分数", toast())
        rate(add, 4)
        add.findViewById<TextView>(R.id.mAmount).text = "3"
        add.findViewById<TextView>(R.id.mDefault).text = "生日礼物"
        // Each photo slot opens the picker dialog; choosing the gallery and answering with an
        // image shows the slot's cover, and the dialog's image string is filled once the upload
        // finishes.
        for ((slot, cover) in listOf(R.id.mImg1 to R.id.mCover1, R.id.mImg2 to R.id.mCover2)) {
            click(add, slot)
            val picker = ShadowDialog.getLatestDialog() as ImageDialog
            picker.findViewById<View>(R.id.mGallery).performClick()
            pickImage(add)
            assertEquals(View.VISIBLE, add.findViewById<View>(cover).visibility)
            waitFor("the upload") { picker.getImageString().isNotEmpty() }
        }
        click(add, R.id.right_txt)
        waitFor("the new entry") { toast() == "操作成功" }
        // A successful add closes the form together with the cigar list and the stepping screen.
        assertTrue(add.isFinishing && items.isFinishing && steps.isFinishing)

        // Pausing and resuming the warehouse screen makes it reload, so the new entry appears at
        // row 1, right under the total row.
        host.pause().resume()
        waitFor("the warehouse") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("高希霸 世纪二号", "库存 ", "3", "咖啡"), rows(list)[1])
        assertEquals(4.0, stars(row(list, 1).findViewById(R.id.ratingbar)), 0.0)
        val entry = stocked()[0]
        // Series 1 of brand 11 is the one chosen in the steps; the note comes from the default
        // text field.
        assertEquals(listOf("生日礼物", "11", "1"), listOf("content", "brand", "norms_id").map { entry.get(it).asString })
        assertEquals(2, entry.getAsJsonArray("photo").size())
    }

    /**
     * Adding from a cigar's page checks the score first, then the tags. Of four tapped tags only
     * the first three are kept, stored as "1,2,3", and five stars are stored as a grade of 10.0.
     */
    @Test
    fun addFromACigarsPageNeedsAScoreAndOneToThreeTags() {
        login()
        val details = details("12", 0)
        click(details, R.id.mCollect)
        val add = next(details, CigarAddActivity::class.java)
        waitFor("the style tags") { list(add.window.decorView).adapter?.itemCount == 8 }
        click(add, R.id.right_txt)
        assertEquals("请选择分数", toast())
        rate(add, 5)
        click(add, R.id.right_txt)
        assertEquals("请选择标签", toast())
        tag(add, 0, 1, 2, 3)
        assertEquals("最多选择3个", toast())
        click(add, R.id.right_txt)
        waitFor("the new entry") { toast() == "操作成功" }
        val entry = stocked()[0]
        assertEquals(listOf("高希霸 贝伊可 52", "1,2,3", "10.0"), listOf("title", "tags", "grade").map { entry.get(it).asString })
    }

    /**
     * Editing an entry: the edit form starts filled from the entry (amount, note, tag ids "1" and
     * "2"), and saving changes the amount and tags while keeping the star rating and the single
     * stored photo.
     */
    @Test
    fun editAnEntry() {
        stock("101", "3", "4.0", "1,2", "朋友送的", "[\"${server.baseUrl()}files/seed-a0522d.png\"]")
        login()
        val (host, list) = warehouse()
        waitFor("the warehouse") { list.adapter?.itemCount == 2 }
        row(list, 1).performClick()
        val details = next(host.get(), WareHouseDetailsActivity::class.java)
        click(details, R.id.mChange)
        val edit = next(details, CigarAddActivity::class.java)
        waitFor("the style tags") { list(edit.window.decorView).adapter?.itemCount == 8 }
        assertEquals(listOf("3", "朋友送的"), listOf(text(edit, R.id.mAmount), text(edit, R.id.mDefault)))
        assertEquals(listOf("1", "2"), edit.tagList)
        edit.findViewById<TextView>(R.id.mAmount).text = "5"
        tag(edit, 1, 2)  // the stars are left as shown
        click(edit, R.id.right_txt)
        waitFor("the edit") { toast() == "操作成功" }
        assertTrue(edit.isFinishing)
        host.pause().resume()
        waitFor("the edited entry") { rows(list).getOrNull(1)?.getOrNull(2) == "5" }
        assertEquals(listOf("高希霸 世纪六号", "库存 ", "5", "木香", "咖啡"), rows(list)[1])
        assertEquals(4.0, stars(row(list, 1).findViewById(R.id.ratingbar)), 0.0)
        assertEquals(1, stocked()[0].getAsJsonArray("photo").size())  // the photos stay
    }

    /**
     * Deleting asks for confirmation: the negative button leaves both server entries, the positive
     * one deletes the entry, closes details and leaves only cigar 301 in the reloaded list.
     */
    @Test
    fun deleteAnEntryAfterConfirming() {
        stock("101", "3", "4.0", "1,2")
        stock("301", "2", "5.0", "5,6")
        login()
        val (host, list) = warehouse()
        waitFor("the warehouse") { list.adapter?.itemCount == 3 }
        row(list, 2).performClick()
        val details = next(host.get(), WareHouseDetailsActivity::class.java)
        click(details, R.id.right_txt)
        var confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("删除后不可恢复，确定删除？", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, stocked().size)
        click(details, R.id.right_txt)
        confirm = ShadowAlertDialog.getLatestAlertDialog()
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the deletion") { toast() == "删除成功" }
        assertTrue(details.isFinishing)
        host.pause().resume()
        waitFor("the warehouse") { list.adapter?.itemCount == 2 }
        assertEquals("帕特加斯 D4", rows(list)[1][0])
    }
}
