/*
 * Hosts seven child pages in a ViewPager paired with a custom tab layout, and routes refresh
 * calls, list loading and comment posting between those pages and the presenter. onViewCreated
 * builds the page list once the view exists, and from then on the page-change callbacks keep
 * currentPage in step with the selected tab, which refresh and getListData use to pick their
 * target. Loaded PageBean results come back through returnData and are handed on by a type string.
 * A comment input overlay is opened by showInput and closed by hideInput.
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.PageBean
import miderex.app.mvp.impls.MainFragmentPresenter
import miderex.app.ui.activity.SearchActivity
import miderex.app.ui.adapter.CommonFragmentPagerAdapter
import miderex.app.utils.ScreenUtils
import miderex.app.widght.CommonTabLayout

import java.util.Stack

import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class MainFragment : BaseFragment<MainFragmentPresenter>(), ViewPager.OnPageChangeListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_home, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initFragment dereferences view!!, so it has to run here, after the view exists, rather
        // than in onCreateView.
        initFragment()
    }

    private val allFragment: MainAllFragment by lazy {
        MainAllFragment()
    }
    private val activityFragment: MainActivityFragment by lazy {
        MainActivityFragment()
    }
    /**
     * Built on first access through MainRecommendFragmentFactory, not through a constructor lambda
     * like the other pages.
     */
    private val recommendFragment: MainRecommendFragment by lazy(MainRecommendFragmentFactory)
    private val postFragment: MainPostFragment by lazy {
        MainPostFragment()
    }
    private val picFragment: MainPicFragment by lazy {
        MainPicFragment()
    }
    private val questFragment: MainQuestFragment by lazy {
        MainQuestFragment()
    }
    private val officialFragment: MainOfficialFragment by lazy {
        MainOfficialFragment()
    }
    /**
     * A page's index in this stack is its ViewPager position, and it matches the numbers used in
     * refresh and onPageSelected.
     */
    val mStack = Stack<Fragment>()
    private lateinit var fm: FragmentManager
    private lateinit var adapter: CommonFragmentPagerAdapter
    /**
     * Holds 0, the all page, until onPageSelected first fires.
     */
    private var currentPage=0
    fun refresh(){
        // A position outside 0..6 matches no branch, so nothing is refreshed.
        when(currentPage){
            0-> allFragment.refresh()
            1->activityFragment.refresh()
            2->recommendFragment.refresh()
            3->postFragment.refresh()
            4->picFragment.refresh()
            5->questFragment.refresh()
            6->officialFragment.refresh()
        }
    }
    private fun initFragment() {
        // The order of these adds sets the tab order: all, activity, recommend, post, pic, quest,
        // official.
        mStack.add(allFragment)
        mStack.add(activityFragment)
        mStack.add(recommendFragment)
        mStack.add(postFragment)
        mStack.add(picFragment)
        mStack.add(questFragment)
        mStack.add(officialFragment)
        // The child manager makes this fragment, not the activity, the owner of the pages.
        fm = childFragmentManager
        adapter = CommonFragmentPagerAdapter(fm, mStack)
        view!!.find<ViewPager>(R.id.main_viewpager).adapter = adapter
        view!!.find<CommonTabLayout>(R.id.main_tab_layout).setViewPager(view!!.find<ViewPager>(R.id.main_viewpager), mStack, fm)
        // This fragment is its own listener, and the overrides below forward each event to the tab
        // layout's viewScroll.
        view!!.find<ViewPager>(R.id.main_viewpager).setOnPageChangeListener(this)

        view!!.find<TextView>(R.id.search_content).onClick {
            val intent = Intent(activity!!, SearchActivity::class.java)
            activity!!.startActivity(intent)
        }
    }

   fun getListData(page: Int,postType: String,type: String){
       // currentPage is passed along with the request so the presenter gets the requesting tab's
       // index.
       presenter.pageData(this,page,postType,type,currentPage)
   }
    fun returnData(t: PageBean,type:String){
        // Only four types are routed; any other string is ignored, and the all, activity and quest
        // pages never receive data here.
        when(type){
            "post"->postFragment.dataResult(t)
            "article"->officialFragment.dataResult(t)
            "showpic"->picFragment.dataResult(t)
            "recommend"->recommendFragment.dataResult(t)

        }
    }

    /**
     * qid is captured by the push handler, and each call sets both click listeners again.
     */
    fun showInput(qid:String){
        view!!.find<View>(R.id.shadow_ll).visibility=View.VISIBLE
        view!!.find<View>(R.id.shadow_ll).onClick {
            hideInput()
        }
        view!!.find<LinearLayout>(R.id.mList).visibility=View.VISIBLE
        view!!.find<TextView>(R.id.push).onClick {
            val commentContent=view!!.find<EditText>(R.id.comment_content).text.toString()
            // The text is sent as typed, even when empty, before the field is cleared.
            presenter.commentReplay(this@MainFragment,commentContent,qid)
            view!!.find<EditText>(R.id.comment_content).setText("")
            ScreenUtils.hideKeyBoard(activity!!)
            hideInput()
        }
    }

    private fun hideInput(){
        view!!.find<View>(R.id.shadow_ll).visibility=View.GONE
        view!!.find<LinearLayout>(R.id.mList).visibility=View.GONE
    }

    override fun onPageScrollStateChanged(state: Int) {
        view!!.find<CommonTabLayout>(R.id.main_tab_layout).viewScroll.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        view!!.find<CommonTabLayout>(R.id.main_tab_layout).viewScroll.onPageScrolled(position,positionOffset,positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        view!!.find<CommonTabLayout>(R.id.main_tab_layout).viewScroll.onPageSelected(position)
        currentPage=position
        // userVisibleHint is set only on pages that are not hidden, which tells the selected page
        // that it is on screen.
        if (!mStack.get(position).isHidden){
            mStack.get(position).userVisibleHint=true
        }

    }

}
