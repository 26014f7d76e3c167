/*
 * Hosts two child fragments in a ViewPager with a tab strip and relays data between them and
 * MainActivityFragmentPresenter. Request methods pass this fragment and their arguments to the
 * presenter, and result methods hand each bean to currentFragment or pastFragment. onPageSelected
 * records currentPage, which refresh uses to choose which child to reload.
 */
package miderex.app.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.bean.ActivityPastBean
import miderex.app.mvp.impls.MainActivityFragmentPresenter
import miderex.app.ui.adapter.CommonFragmentPagerAdapter

import kotlinx.android.synthetic.main.fragment_main_activity.*

import java.util.Stack

/**
 * 活动模块
 */
class MainActivityFragment : BaseFragment<MainActivityFragmentPresenter>()
    , ViewPager.OnPageChangeListener{
    /**
     * Lazy, so one instance of each child is created and reused both as a ViewPager page and as
     * the receiver of results.
     */
    private val currentFragment by lazy {
        ActivityCurrentFragment()
    }
    private val pastFragment by lazy {
        ActivityPastFragment()
    }
    /**
     * Index of the selected page, matching mStack order: 0 is currentFragment and 1 is
     * pastFragment.
     */
    private var currentPage = 0
    val mStack = Stack<Fragment>()
    private lateinit var fm: FragmentManager
    private lateinit var adapter: CommonFragmentPagerAdapter
    /**
     * Set once the first child has been marked visible, so setUserVisibleHint does this only once.
     */
    var isShow = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_main_activity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    fun refresh(){
        when(currentPage){
            0-> currentFragment.refresh()
            1-> pastFragment.refresh()
        }
    }
    /*当前活动数据*/
    fun currentData(){
        presenter.currentActivityData(this)
    }
    fun currentDataResult(mData: ActivityBean){
        currentFragment.dataResult(mData)
    }
    /*过期活动数据*/
    fun pastData(page: Int){
        presenter.pastActivityData(this, page)
    }
    fun pastDataResult(mData: ActivityPastBean){
        pastFragment.dataResult(mData)
    }
    /*活动列表分页数据*/
    fun activityPageData(activity_id: String, page: Int, order_type: Int){
        presenter.activityPageData(this, activity_id, page, order_type)
    }
    /**
     * Paged activity results always go to currentFragment, whatever page is shown.
     */
    fun activityPageDataResult(t: ActivityPageBean){
        currentFragment.pageDataResult(t)
    }

    private fun initFragment(){
        // Cleared first so that recreating the view does not push the same two fragments again.
        mStack.clear()
        mStack.add(currentFragment)
        mStack.add(pastFragment)
        fm = childFragmentManager
        adapter = CommonFragmentPagerAdapter(fm, mStack)
        quest_viewpager.adapter = adapter
        quest_tab_layout.setViewPager(quest_viewpager, mStack, fm)
        quest_viewpager.setOnPageChangeListener(this)
    }

    /**
     * Scroll events are forwarded to the tab strip's viewScroll so the tabs follow the pager.
     */
    override fun onPageScrollStateChanged(state: Int) {
        quest_tab_layout.viewScroll.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        quest_tab_layout.viewScroll
            .onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        quest_tab_layout.viewScroll.onPageSelected(position)
        currentPage = position
        // Selecting page 1 sets currentPage to 1, so a later refresh reloads pastFragment; the
        // visibility hint is raised only if that child is not hidden.
        if (!mStack[position].isHidden){
            mStack[position].userVisibleHint = true
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Requires a parent fragment, and mStack must already be filled by initFragment because
        // the code indexes mStack[0].
        if (isVisibleToUser && parentFragment!=null){
            if (!isShow){
                isShow = true
                mStack[0].userVisibleHint = true
            }

        }
    }
}
