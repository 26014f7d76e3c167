/*
 * Shows the user's messages as tabbed pages: comments, likes, replies, blacklist and private chat,
 * plus a report page that only admins get. Each MessageFragment is told its kind through a "type"
 * argument and pushed onto mStack. The pager adapter and the tab layout share that stack, so tab
 * labels, pages and indices stay aligned. Page-change events are passed to the tab layout's
 * scroller, and setRedCircle lets callers flag a tab by the same index.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.ui.adapter.CommonFragmentPagerAdapter
import miderex.app.ui.fragment.ChatFragment
import miderex.app.ui.fragment.JubaoFragment
import miderex.app.ui.fragment.MessageFragment
import miderex.app.utils.SignUtils
import kotlinx.android.synthetic.main.activity_message.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Stack

class MyMessageActivity : FragmentActivity(), ViewPager.OnPageChangeListener {

    /**
     * Holds five fragments, or six for admins; every position index used in this class refers to
     * this order.
     */
    val mStack: Stack<Fragment> = Stack()
    private lateinit var adapter: CommonFragmentPagerAdapter
    private var currentPage: Int = 0
    private lateinit var fm: FragmentManager

    private var commentFragment = MessageFragment()//评论
    private var likeFragment = MessageFragment()//点赞
    private var replyFragment = MessageFragment()//回答
    private var blackFragment = MessageFragment()//黑名单
    private var chatFragment = ChatFragment()//私信
    private var jubaoFragment = JubaoFragment()//举报（管理员）

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initView()
    }

    private fun initView() {
        center_txt.text = "我的消息"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        // Only the four MessageFragments get a "type" Bundle. chatFragment and jubaoFragment are
        // added without arguments.
        var comment = Bundle()
        comment.putString("type", "comment")
        commentFragment.arguments = comment
        mStack.add(commentFragment)
        var like = Bundle()
        like.putString("type", "like")
        likeFragment.arguments = like
        mStack.add(likeFragment)
        var reply = Bundle()
        reply.putString("type", "reply")
        replyFragment.arguments = reply
        mStack.add(replyFragment)
        var black = Bundle()
        black.putString("type", "black")
        blackFragment.arguments = black
        mStack.add(blackFragment)
        mStack.add(chatFragment)
        // The number of labels must equal the stack size. Admins get six labels and jubaoFragment
        // as index 5; everyone else gets five.
        if (SignUtils.isAdmin(BasePreference.userType)) {
            message_tab_layout.setTextArray("评论|点赞|回答|黑名单|私信|举报")
            mStack.add(jubaoFragment)
        } else {
            message_tab_layout.setTextArray("评论|点赞|回答|黑名单|私信")
        }

        // Runs after setTextArray in both branches, so it always works with the final label set.
        message_tab_layout.initView()

        fm = supportFragmentManager
        adapter = CommonFragmentPagerAdapter(fm!!, mStack)
        message_viewpager.adapter = adapter

        message_tab_layout.setViewPager(message_viewpager, mStack, fm!!)//初始化tablayout，与viewpager关联
        message_viewpager.setOnPageChangeListener(this)

    }

    /**
     * The position uses mStack indexing, so 4 flags the chat tab, and 5 exists only for admins.
     */
    fun setRedCircle(position: Int, show: Boolean) {
        message_tab_layout.showRedCircle(position, show)
    }

    override fun onPageScrollStateChanged(state: Int) {
        message_tab_layout.viewScroll.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        message_tab_layout.viewScroll.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * Marks the selected page visible unless it is hidden.
     */
    override fun onPageSelected(position: Int) {
        message_tab_layout.viewScroll.onPageSelected(position);
        currentPage = position;
        if (!mStack.get(position).isHidden) {
            mStack.get(position).setUserVisibleHint(true);
        }
    }
}
