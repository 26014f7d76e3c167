/*
 * Hosts three question lists (all, mine, focused) as child fragments in a ViewPager with a tab
 * indicator, and routes their data requests and results through this fragment's presenter. Child
 * fragments ask for data through getQuestionList, getQuestionMy, getQuestionAttain and
 * getCollection. Results arriving in allResult, myResult, attainResult and collectResult go to the
 * matching lazily created child, or update a TextView. Page-change callbacks go to the tab
 * layout's scroll view and record currentPage, which refresh() uses to pick the child to reload.
 * initFragment reads synthetic layout views, so it runs from onViewCreated.
 */
package miderex.app.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.QuestionBean
import miderex.app.mvp.impls.QuestionFragmentPresenter
import miderex.app.ui.adapter.CommonFragmentPagerAdapter

import java.util.Stack

import kotlinx.android.synthetic.main.fragment_main_quest.*

class MainQuestFragment : BaseFragment<QuestionFragmentPresenter>(), ViewPager.OnPageChangeListener {
    private lateinit var adapter: CommonFragmentPagerAdapter
    private lateinit var fm: FragmentManager
    var isShow=false
    // Pager order is fixed as index 0 all, 1 mine, 2 focused; refresh, onPageSelected and
    // setUserVisibleHint all rely on this order.
    val mStack = Stack<Fragment>()
    private var currentPage=0
    // Lazy single instances mean the fragment shown in the pager is the same object that receives
    // forwarded results.
    private val allFragment by lazy {
        QuestAllFragment()
    }
    private val myFragment by lazy {
        QuestMyFragment()
    }
    private val focusFragment by lazy {
        QuestFocusFragment()
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_main_quest, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()
    }

    fun refresh() {
        // Any currentPage outside 0..2 refreshes nothing.
        when(currentPage){
            0->allFragment.refresh()
            1->myFragment.refresh()
            2->focusFragment.refresh()
        }
    }

    private fun initFragment() {
        // Clearing first keeps a re-created view from adding the three fragments twice.
        mStack.clear()
        mStack.add(allFragment)
        mStack.add(myFragment)
        mStack.add(focusFragment)
        fm = childFragmentManager
        adapter = CommonFragmentPagerAdapter(fm, mStack)
        quest_viewpager.adapter = adapter
        quest_tab_layout.setViewPager(quest_viewpager,mStack,fm)
        //viewpager设置适配器后，将指示器设置给viewpager
        quest_viewpager.setOnPageChangeListener(this)
        // A null arguments bundle makes !! throw, which the catch turns into hiding top; a "hide"
        // value shows it, and any other value leaves the layout's own visibility.
        try{
            if(arguments!!.getString("hide", "") == "hide") {
                top.visibility=View.VISIBLE
            }
        }catch (e:Exception){
            top.visibility=View.GONE
        }

    }

    fun getQuestionList(page: Int) {
        presenter.allQuestion(this, page)
    }

    fun allResult(t: PageBean) {
        allFragment.dataResult(t)
    }
    fun getQuestionMy(page: Int) {
        presenter.myQuestion(this, page)
    }
    fun getCollection(id:String,view: View) {
        presenter.collectPage(this, id,view)
    }
    fun myResult(t: PageBean) {
        myFragment.dataResult(t)
    }

    fun getQuestionAttain(page: Int) {
        presenter.attainQuestion(this, page)
    }
    fun attainResult(t: QuestionBean) {
        focusFragment.dataResult(t)
    }

    // The view must be a TextView or the casts throw; its label becomes one of two fixed texts
    // depending on whether msg contains the marker phrase.
    fun collectResult(msg:String,view: View) {

        val toast: Toast = Toast
                .makeText(activity, msg, Toast.LENGTH_SHORT)
        toast.show()
        if(msg.contains("收藏好啦")){
            (view as TextView).text="已关注"
        }else{
            (view as TextView).text="关注问题"
        }
    }
    // Works only while the parent fragment is a MainFragment; any other parent makes the cast
    // throw.
    fun showInput(id: String) {
        (parentFragment as MainFragment).showInput(id)
    }
    override fun onPageScrollStateChanged(state: Int) {
        quest_tab_layout.viewScroll.onPageScrollStateChanged(state)

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        quest_tab_layout.viewScroll.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    // A newly selected page is marked visible only if it isn't hidden.
    override fun onPageSelected(position: Int) {
        quest_tab_layout.viewScroll.onPageSelected(position)
        currentPage=position
        if (!mStack[position].isHidden) {
            mStack[position].userVisibleHint = true
        }
    }

    // super is not called; only the first visible call under a parent sets isShow and marks page 0
    // visible, and later calls do nothing.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        if (isVisibleToUser && parentFragment != null && !isShow) {
            isShow = true
            mStack[0].userVisibleHint = true
        }
    }
}
