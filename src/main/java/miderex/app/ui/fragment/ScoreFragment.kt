/*
 * Shows a tabbed list of brands: it asks the presenter for the brand list, and the answer arrives
 * in resultTags. resultTags stores the list and builds one CigarVersionFragment per brand into
 * mStack, which feeds both the tab strip and the ViewPager. Swipes on the pager are passed on to
 * the tab strip, and currentPage tracks the page shown. A page's series are asked for through
 * initCigarKinds and handed back to that page by resultKinds. Because of this, resultTags must run
 * before refresh or resultKinds can reach a page.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.BrandBean
import miderex.app.data.bean.CigarHouseBean
import miderex.app.mvp.impls.ScorePresenter
import miderex.app.ui.activity.SearchActivity
import miderex.app.ui.activity.WareHouseFragmentActivity
import miderex.app.ui.adapter.CommonFragmentPagerAdapter
import miderex.app.widght.CommonTabLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.Stack

import org.jetbrains.anko.sdk25.coroutines.onClick

class ScoreFragment : BaseFragment<ScorePresenter>(), ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        // Passing each pager event to the tab strip's viewScroll keeps the tab indicator moving
        // with the swipe.
        view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).viewScroll.onPageScrollStateChanged(state)
    }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).viewScroll.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }
    override fun onPageSelected(position: Int) {
        // Stored so that refresh reloads the page the user is looking at.
        currentPage = position
        view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).viewScroll.onPageSelected(position)
    }
    private var currentPage = 0;

    lateinit private var adapter: CommonFragmentPagerAdapter
    /**
     * Pages in tab order. A page's index here is the position sent to the presenter and later used
     * by resultKinds to find that page.
     */
    val mStack = Stack<Fragment>()
    lateinit private var fm: FragmentManager

    private var highFragment=CigarItemFragment()
    private var allFragment=CigarItemFragment()

    /**
     * Set only in resultTags. Reading it earlier throws, so refresh reaches it only after the
     * mStack size check.
     */
    lateinit private var versionData: ArrayList<BrandBean>


    override fun onCreateView(   inflater: LayoutInflater,   container: ViewGroup?,   savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_score, container, false)
    }
    override fun onViewCreated(   view: View,   savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image and txt1 both open the same activity.
        view.findViewById<ImageView>(R.id.wareHouse).onClick {
            var intent = Intent(activity, WareHouseFragmentActivity::class.java)
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.txt1).onClick {
            var intent = Intent(activity, WareHouseFragmentActivity::class.java)
            startActivity(intent)
        }
        initData()
    }


    /**
     * Before any brand list has arrived, mStack is empty. The check 0 > 0 then fails, so only the
     * when branch runs.
     */
    fun refresh(){
        when(currentPage){
            0->highFragment.refresh()
            1->allFragment.refresh()
        }
        // the pager shows the brand pages of mStack: the one shown loads its series again
        if (mStack.size > currentPage) initCigarKinds(versionData[currentPage].brand_id, currentPage)

    }
    private fun initData(){
        // The refresh text stays visible until a brand list arrives, so the user can ask again if
        // the first request gives nothing.
        view!!.findViewById<TextView>(R.id.clickRefresh).setVisibility(View.VISIBLE)
        view!!.findViewById<TextView>(R.id.clickRefresh).onClick {
            presenter.tagsData(this@ScoreFragment)
        }
        // The first request; the answer comes back through resultTags.
        presenter.tagsData(this@ScoreFragment)
    }

    private fun initBrandFragments(){
        view!!.findViewById<TextView>(R.id.clickRefresh).setVisibility(View.GONE)
        // a second answer (clickRefresh tapped while loading) finds the pages and tabs built
        if (mStack.isNotEmpty()) return
        // Each name is added with a leading bar. For brands A and B this gives "|A|B", and
        // substring(1) turns it into "A|B" for the tab strip.
        var names:String="";
        versionData.forEachIndexed{ index, brandBean ->
             names="$names|${brandBean.brand_name}"
             val fragment= CigarVersionFragment()
             val bundle= Bundle()
             // Each page gets its brand id as "pid" and its index as "position".
             bundle.putString("pid",brandBean.brand_id)
             bundle.putInt("position",index)
             fragment.arguments=bundle
             mStack.add(fragment)
        }
        // With an empty brand list, no tab text is set. mStack also stays empty, so a later answer
        // still gets past the guard and builds the pages.
        if(names.length>0){
            view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).setTextArray(names.substring(1,names.length))
            view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).initView()
        }
        fm =childFragmentManager


        //设置是适配器
        adapter = CommonFragmentPagerAdapter(fm, mStack)

        // The adapter reads mStack, so the page order matches the tab order built above.
        view!!.findViewById<ViewPager>(R.id.ware_viewpager).adapter = adapter

        //滑动监听-------------------start
        view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).setViewPager(view!!.findViewById<ViewPager>(R.id.ware_viewpager), mStack, fm)
        // This fragment is the listener, so the three page callbacks above receive every swipe.
        view!!.findViewById<ViewPager>(R.id.ware_viewpager).setOnPageChangeListener(this)
        view!!.findViewById<TextView>(R.id.search_content).onClick {
            val intent= Intent(activity,SearchActivity::class.java)
            intent.putExtra("type","0")
            activity!!.startActivity(intent)
        }
    }

    private fun initFragment(){
        var bundle= Bundle()
        bundle.putString("type","high")
        highFragment.arguments=bundle
        mStack.add(highFragment)

        bundle= Bundle()
        bundle.putString("type","all")
        allFragment.arguments=bundle
        mStack.add(allFragment)


        //获取FragmentManager对象
        fm =childFragmentManager
        //设置是适配器
        adapter = CommonFragmentPagerAdapter(fm, mStack)

        view!!.findViewById<ViewPager>(R.id.ware_viewpager).adapter = adapter

        //滑动监听-------------------start
        view!!.findViewById<CommonTabLayout>(R.id.ware_house_layout).setViewPager(view!!.findViewById<ViewPager>(R.id.ware_viewpager), mStack, fm)
        view!!.findViewById<ViewPager>(R.id.ware_viewpager).setOnPageChangeListener(this)
        view!!.findViewById<TextView>(R.id.search_content).onClick {
            val intent= Intent(activity,SearchActivity::class.java)
            intent.putExtra("type","0")
            activity!!.startActivity(intent)
        }
    }


    /**
     * Passes the request straight to the presenter; the list comes back through resultAll.
     */
    fun initAll(page: Int, type: String, mRefresh: SmartRefreshLayout) {
        presenter.allList(this@ScoreFragment, page, type, mRefresh)
    }

    /**
     * Passes the request straight to the presenter; the list comes back through resultHigh.
     */
    fun initHigh(page: Int, type: String, mRefresh: SmartRefreshLayout) {
        presenter.highList(this@ScoreFragment, page, type, mRefresh)
    }
    /**
     * The position goes out with the request so that the answer can be matched to its page in
     * resultKinds.
     */
    fun initCigarKinds(pid :String,position: Int) {
        presenter.cigarKinds(this@ScoreFragment, pid,position)
    }
    fun resultAll(t: CigarHouseBean) {
        allFragment.resultAll(t)
    }
    fun resultHigh(t: CigarHouseBean) {
        highFragment.resultHigh(t)
    }
    fun resultTags(t: ArrayList<BrandBean>) {
        // Stored before the pages are built, because initBrandFragments reads versionData.
        versionData=t;
        initBrandFragments()
    }
    /**
     * The position must be an index into mStack that holds a CigarVersionFragment, as every page
     * built by initBrandFragments does. Otherwise the index or the cast throws.
     */
    fun resultKinds(t: ArrayList<BrandBean>,position: Int) {
        (mStack[position] as CigarVersionFragment).resultTag(t)
    }
}
