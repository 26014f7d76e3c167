/*
 * Lists private messages from ChatPresenter page by page and lets the user reply to a sender
 * through an inline panel. The view is set up as soon as it is created, and each request passes
 * the page number as a string. The presenter is expected to deliver results to resultData, which
 * fills mData, the list shared with the adapter. Tapping a row's reply control opens the panel
 * over a shadow view, pre-filled with the sender's avatar and name. Sending, or tapping the
 * shadow, hides it again.
 */
package miderex.app.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.MessageBean
import miderex.app.data.bean.MessageDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.ChatPresenter
import miderex.app.ui.adapter.ChatAdapter
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*
import kotlinx.android.synthetic.main.item_chat.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ChatFragment : BaseFragment<ChatPresenter>(), BaseQuickAdapter.OnItemChildClickListener,
        OnRefreshLoadmoreListener {

    private lateinit var adapter: ChatAdapter
    private var mData = ArrayList<MessageDataBean>()
    /**
     * 1-based page index; onRefresh resets it and onLoadmore advances it before each request.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {

        adapter = ChatAdapter(activity!!, R.layout.item_chat, mData)
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.onItemChildClickListener = this
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    private fun initData() {
        presenter.privateList(this, page.toString())
    }

    fun resultData(t: MessageBean) {
        // Page 1 replaces the current list, while later pages append to it.
        if (page == 1) mData.clear()
        mData.addAll(t.list)
        adapter.notifyDataSetChanged()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // Compares the tapped child's id with the id of chat_replay.
            chat_replay.id -> {
                replay_ll.visibility = View.VISIBLE
                shadow.visibility = View.VISIBLE
                GlideUtils.loadNormalImage(activity!!, mData[position].from_user_info.avatar, user_head)
                user_name.text = mData[position].from_user_info.user_nicename
                // Each tap installs new listeners in place of the previous ones, so send targets
                // the sender of the most recently tapped row. The message text is read from
                // search_content at click time.
                user_push.onClick {
                    val userId = mData[position].from_user_info.id
                    presenter.sendPrivate(this@ChatFragment, userId, search_content.text.toString())
                    replay_ll.visibility = View.GONE
                    shadow.visibility = View.GONE
                }
                shadow.onClick {
                    replay_ll.visibility = View.GONE
                    shadow.visibility = View.GONE
                }
            }
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        ++page
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }
}
