/*
 * Builds a tab bar from a pipe-separated list of titles read from XML attributes and keeps it in
 * step with a ViewPager. Each tab gets a custom view with a title, its own indicator line and a
 * badge image. Tab clicks, tab selection and page swipes all lead to the same result: the chosen
 * tab grows 2sp and takes the selected color, the others revert, and the pager moves to the
 * matching page. setViewPager must run before any tab is clicked or selected, because those
 * listeners write to the pager. When isShowPic is set, titles are left undrawn and only selection
 * and paging are handled.
 */
package miderex.app.widght

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.utils.ScreenUtils

import java.util.Stack

class CommonTabLayout : TabLayout, View.OnClickListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    /**
     * Custom tab views in tab order, so index i here is both tab i and page i.
     */
    private val viewData = ArrayList<View>()
    private lateinit var viewPager: ViewPager
    private var titleSize: Float = 0f
    private var indicatorSrc: Int = 0
    private var isFill: Boolean = false
    private var isScroll: Boolean = false
    private var textArray: String = ""
    private var msgData: ArrayList<String> = ArrayList()
    private var isShowPic = false
    private lateinit var topTextView: TextView
    private var msgArrayList: ArrayList<String> = arrayListOf()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBar)
            textArray = typedArray.getString(R.styleable.TabBar_textArray)
            indicatorSrc = typedArray.getResourceId(R.styleable.TabBar_indicatorSrc, R.drawable.shape_line_white_horizontal)
            titleSize = typedArray.getDimension(R.styleable.TabBar_titleSize, ScreenUtils.sp2px(context, 14f))
            isFill = typedArray.getBoolean(R.styleable.TabBar_isFill, false)
            isScroll = typedArray.getBoolean(R.styleable.TabBar_isScroll, false)
            isShowPic = typedArray.getBoolean(R.styleable.TabBar_isShowPic, false)
            splitString()
            if (isShowPic) {
                initData()
            }
            // Tabs are built here only when isInit is true or absent. Otherwise the owner must call
            // initView itself.
            if (typedArray.getBoolean(R.styleable.TabBar_isInit, true)) {
                initView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initData() {}

    /**
     * Splits textArray on "|" into msgData. For example, "Hot|New|All" gives three titles, and an
     * empty string gives one empty title.
     */
    private fun splitString() {
        val size = (textArray.split("|")).size
        for (i in 0 until size) {
            msgData.add(textArray.split("|")[i])
        }
    }

    /**
     * Replaces only the titles. Tabs that initView already built keep their old views, so call
     * this before initView.
     */
    fun setTextArray(myArray: String) {
        textArray = myArray
        msgData.clear()
        splitString()
    }

    /**
     * Adds one tab per title, so msgData must hold at least one entry for the tab 0 lookups at the
     * end. Calling this again appends a second set of tabs.
     */
    fun initView() {
        for (i in 0 until msgData.size) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_tab, null, false)
            viewData.add(view)
            if (!isShowPic) {
                view.findViewById<TextView>(R.id.titleTxt).text = msgData[i]
                view.findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            }
            view.findViewById<ImageView>(R.id.titleLine).setImageResource(indicatorSrc)
            view.setOnClickListener(this)
            this.addTab(newTab().setCustomView(view))
        }
        this.setOnTabSelectedListener(this)
        // The built-in indicator is hidden because each tab view carries its own titleLine image.
        this.setSelectedTabIndicatorHeight(0)
        this.tabGravity = if (!isFill) GRAVITY_CENTER else GRAVITY_FILL
        this.tabMode = if (!isScroll) MODE_FIXED else MODE_SCROLLABLE
        this.getTabAt(0)!!.select()
        // The first tab is given selected styling directly: the selected color and a size 2sp
        // larger than titleSize.
        viewData[0].findViewById<TextView>(R.id.titleTxt).setTextColor(resources.getColor(R.color.selectBar_select))
        viewData[0].findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize + ScreenUtils.sp2px(context, 2f))
    }

    fun setViewPager(viewPager: ViewPager, stackFragment: Stack<Fragment>, fragmentManager: FragmentManager) {
        this.viewPager = viewPager
        // The offscreen limit is set to the number of fragments, so every page stays alive while
        // the user switches between them.
        viewPager.offscreenPageLimit = stackFragment.size
        viewPager.addOnPageChangeListener(this)
    }

    fun setViewPager(viewPager: ViewPager, stackFragment: Stack<Fragment>, msg: ArrayList<String>) {
        this.viewPager = viewPager
        viewPager.offscreenPageLimit = stackFragment.size
        viewPager.addOnPageChangeListener(this)
        msgArrayList = msg
    }


    /**
     * Exposes this view as a page change listener for callers that attach it to a pager
     * themselves.
     */
    val viewScroll: ViewPager.OnPageChangeListener
        get() = this

    /**
     * When isRead is true the badge of tab position is shown; when false it is removed from the
     * layout. position must be below the number of built tabs.
     */
    fun showRedCircle(position: Int, isRead: Boolean) {
        if (isRead) {
            viewData[position].findViewById<ImageView>(R.id.titleImage).visibility = View.VISIBLE
        } else {
            viewData[position].findViewById<ImageView>(R.id.titleImage).visibility = View.GONE
        }
    }

    /**
     * Walks all tab views. The clicked one gets selected styling and moves the pager, and every
     * other one is reset to titleSize and the unselected color.
     */
    override fun onClick(view: View?) {
        for (i in 0 until viewData.size) {
            if (view == viewData[i]) {
                this.getTabAt(i)!!.select()
                if (!isShowPic) {
                    viewData[i].findViewById<TextView>(R.id.titleTxt).setTextColor(resources.getColor(R.color.selectBar_select))
                    viewData[i].findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize + ScreenUtils.sp2px(context, 2f))
                }
                viewPager.currentItem = i
            } else {
                if (!isShowPic) {
                    viewData[i].findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
                    viewData[i].findViewById<TextView>(R.id.titleTxt).setTextColor(resources.getColor(R.color.selectBar_unSelect))
                }
            }
        }


    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * A swipe selects the matching tab. Its onTabSelected then sets the pager to the page it is
     * already on, so the exchange stops there.
     */
    override fun onPageSelected(position: Int) {
        viewPager.currentItem = position
        this.getTabAt(position)!!.select()
    }


    override fun onTabReselected(tab: Tab?) {
    }

    override fun onTabUnselected(tab: Tab) {
        if (!isShowPic) {
            viewData[tab.position].findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            viewData[tab.position].findViewById<TextView>(R.id.titleTxt).setTextColor(resources.getColor(R.color.selectBar_unSelect))
        }
    }

    /**
     * When a list was passed through setViewPager, the top text shows its entry at the tab's
     * index, so that list must be at least as long as the number of tabs.
     */
    override fun onTabSelected(tab: Tab) {
        this.getTabAt(tab.position)!!.select()
        if (!isShowPic) {
            viewData[tab.position].findViewById<TextView>(R.id.titleTxt).setTextColor(resources.getColor(R.color.selectBar_select))
            viewData[tab.position].findViewById<TextView>(R.id.titleTxt).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize + ScreenUtils.sp2px(context, 2f))
            if (msgArrayList.size > 0) {
                topTextView.text = msgArrayList[tab.position]
            }
        }
        viewPager.currentItem = tab.position
    }
}
