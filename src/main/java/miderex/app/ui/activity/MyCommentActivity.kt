/*
 * Shows the signed-in user's own comments as four swipeable pages: posts, pictures, answers and
 * cigars, each a CommentFragment. initView gives every fragment an argument Bundle and pushes the
 * fragments onto mStack. It then hands that same stack to both the pager adapter and the tab
 * layout, so a page index picks the same fragment in all three. The activity registers itself as
 * the pager's page-change listener and passes every scroll event on to the tab layout's scroller,
 * which keeps the tab strip in step with swipes.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.mvp.impls.MyCommentPresenter
import miderex.app.ui.adapter.CommonFragmentPagerAdapter
import miderex.app.ui.fragment.CommentFragment
import kotlinx.android.synthetic.main.activity_comment.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Stack

class MyCommentActivity : BaseActivity<MyCommentPresenter>(), ViewPager.OnPageChangeListener {
    /**
     * Push order is page order: index 0 is posts and index 3 is cigars, and onPageSelected relies
     * on this indexing.
     */
    val mStack: Stack<Fragment> = Stack()
    private lateinit var adapter: CommonFragmentPagerAdapter
    private var currentPage: Int = 0
    private lateinit var fm: FragmentManager

    private var postFragment = CommentFragment()
    private var picFragment = CommentFragment()
    private var answerFragment = CommentFragment()
    private var scoreFragment = CommentFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        initView()
    }

    fun initView() {
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }
        center_txt.text = "我发表的评论"
        // The four Bundles share every key and differ only in authorId and authorType. Arguments
        // are attached here, before the adapter exists, so each fragment has them when it is first
        // created.
        var post = Bundle()
        post.putBoolean("self", true)
        post.putString("type", "comment")
        post.putString("qid", "0")
        post.putString("authorId", "post")
        post.putString("question_id", "")
        post.putString("authorType", "post")
        postFragment.arguments = post
        var pic = Bundle()
        pic.putBoolean("self", true)
        pic.putString("type", "comment")
        pic.putString("qid", "0")
        pic.putString("authorId", "pic")
        pic.putString("question_id", "")
        pic.putString("authorType", "pic")
        picFragment.arguments = pic
        var answer = Bundle()
        answer.putBoolean("self", true)
        answer.putString("type", "comment")
        answer.putString("qid", "0")
        answer.putString("authorId", "answer")
        answer.putString("question_id", "")
        answer.putString("authorType", "answer")
        answerFragment.arguments = answer
        var score = Bundle()
        score.putBoolean("self", true)
        score.putString("type", "comment")
        score.putString("qid", "0")
        score.putString("authorId", "cigar")
        score.putString("question_id", "")
        score.putString("authorType", "cigar")
        scoreFragment.arguments = score


        // Push order fixes the tab order, so reordering these lines reorders the pages.
        mStack.add(postFragment)
        mStack.add(picFragment)
        mStack.add(answerFragment)
        mStack.add(scoreFragment)

        fm = supportFragmentManager
        // The adapter must be built after the stack is filled, because it receives the populated
        // stack.
        adapter = CommonFragmentPagerAdapter(fm!!, mStack)
        main_viewpager.adapter = adapter

        // The tab layout gets the same stack and manager as the adapter, so its tabs match the
        // pages one to one.
        main_tab_layout.setViewPager(main_viewpager, mStack, fm!!)//初始化tablayout，与viewpager关联
        main_viewpager.setOnPageChangeListener(this)

    }

    /**
     * This and the next two callbacks pass pager events straight to the tab layout's scroller, so
     * the tab indicator follows the swipe.
     */
    override fun onPageScrollStateChanged(state: Int) {
        main_tab_layout.viewScroll.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        main_tab_layout.viewScroll.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        main_tab_layout.viewScroll.onPageSelected(position);
        currentPage = position;
        // A hidden fragment is skipped; otherwise the selected page gets a visible hint. For
        // example, swiping to position 2 marks answerFragment visible.
        if (!mStack.get(position).isHidden) {
            mStack.get(position).setUserVisibleHint(true);
        }
    }
}
