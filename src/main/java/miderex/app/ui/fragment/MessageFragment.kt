/*
 * Shows one list in a pull-to-refresh RecyclerView, picked by the "type" argument: a user's like,
 * comment or reply messages, or the blocked-user list. onViewCreated reads the type and calls
 * initView, which wires either the message adapter or the blocked-user adapter; initData then asks
 * the presenter for data. The answers come back through dataResult, readResult, blackList and
 * unBanResult. Message paging lives in page: refresh resets it to 1 and load-more raises it.
 * Tapping a message opens a detail screen, and tapping a blocked user's unblock view calls unBan
 * and then reloads.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.BlackBean
import miderex.app.data.bean.MessageBean
import miderex.app.data.bean.MessageDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.MyMessagePresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.MyMessageActivity
import miderex.app.ui.activity.OtherActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.BlackUserAdapter
import miderex.app.ui.adapter.MyMessageAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*
import kotlinx.android.synthetic.main.item_user.*

class MessageFragment : BaseFragment<MyMessagePresenter>(), OnRefreshLoadmoreListener, BaseQuickAdapter.OnItemChildClickListener {
    // typeInt is the code sent to myData and readMessage: comment 1, like 2, reply 3. It stays 0
    // for "self" and "black".
    private var type = ""
    private var typeInt = 0
    // Only one of the two adapters is ever initialized, depending on type, so touching the other
    // one throws UninitializedPropertyAccessException.
    lateinit var adapter: MyMessageAdapter
    private lateinit var attainAdapter: BlackUserAdapter
    var mData = arrayListOf<MessageDataBean>()
    var page = 1
    private var attainData = arrayListOf<BlackBean>()
    // Counts readResult calls. The first call leaves the unread badge alone.
    var readCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without an arguments bundle.
        type = arguments!!.getString("type")
        // initView must run before initData, because the result methods write to the adapters it
        // creates.
        initView()
        // "self" and any unknown type load nothing, and typeInt stays 0.
        when (type) {
            "like" -> {
                typeInt = 2
                initData()
            }
            "self" -> {
            }
            "comment" -> {
                typeInt = 1
                initData()
            }
            "reply" -> {
                typeInt = 3
                initData()
            }
            "black" -> {
                initData()
            }
        }
    }

    fun initData() {
        if (type == "black") {
            presenter.blackList(this)
        } else {
            presenter.myData(this, page, typeInt)
        }
    }

    fun dataResult(t: MessageBean) {
        // Page 1 replaces the list, and later pages append to it.
        if (page == 1) {
            mData.clear()
        }
        // The badge index is typeInt - 1, so comment is 0, like is 1 and reply is 2.
        if (t.unread > 0) {
            (activity as MyMessageActivity).setRedCircle(typeInt - 1, true)
        }
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Every page that arrives is followed by a read request for the same typeInt.
        presenter.readMessage(this, typeInt)
    }

    fun readResult() {
        // The badge is cleared only from the second read result on. For example, the first load
        // keeps the badge, and a later refresh or load-more clears it.
        if (readCount > 0) {
            (activity as MyMessageActivity).setRedCircle(typeInt - 1, false)
        }
        readCount++
    }

    fun blackList(t: ArrayList<BlackBean>) {
        attainData.clear()
        attainData.addAll(t)
        attainAdapter.setData(t)
        attainAdapter.notifyDataSetChanged()
    }

    fun unBanResult(msg: String) {
        val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
        toast.show()
        // Clears the local list before initData asks for the blocked users again.
        page = 1
        attainData.clear()
        initData()
    }

    fun initView() {
        if (type == "black") {
            attainAdapter = BlackUserAdapter(activity!!, R.layout.item_user, attainData)
            mRecycleView.adapter = attainAdapter
            mRecycleView.addItemDecoration(VSpacesItemDecoration())
            attainAdapter.setOnItemChildClickListener(this)
            // position indexes attainData, the list handed to the adapter's constructor.
            attainAdapter.setOnItemClickListener { adapter, view, position ->
                val intent = Intent(activity!!, OtherActivity::class.java)
                intent.putExtra("view_uid", attainData[position].black_userinfo.id)
                startActivity(intent)
            }
        } else {
            adapter = MyMessageAdapter(activity!!, R.layout.item_message, mData, type)
            mRecycleView.adapter = adapter
            mRecycleView.addItemDecoration(VSpacesItemDecoration())
            adapter.setOnItemChildClickListener(this)
            adapter.setOnItemClickListener { adapter, view, position ->
                openMessageDetail(position)
            }
        }
        mRecycleView.layoutManager = LinearLayoutManager(activity!!)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        // Both refresh and load-more end in initData through onRefresh and onLoadmore.
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Matches by the id of the selfMsg view from item_user, the blocked-user row layout, and
        // reads attainData.
        if (view?.id == selfMsg.id) {//解封
            presenter.unBan(this, attainData[position].black_uid)
        }
    }

    fun openMessageDetail(position: Int) {
        // This local type shadows the field; 1 means the detail screen should open at a comment or
        // answer.
        var type = 0
        val msgType = mData[position].msg_type
        // msg_type 2, 3, 7, 8, 9, 11 and 12 set type to 1. Every other value, including unlisted
        // ones, keeps 0.
        when (msgType) {
            0 -> {}
            1 -> {}
            2 -> {
                type = 1
            }
            3 -> {
                type = 1
            }
            4 -> {}
            5 -> {}
            6 -> {}
            7 -> {
                type = 1
            }
            8 -> {
                type = 1
            }
            9 -> {
                type = 1
            }
            10 -> {}
            11 -> {
                type = 1
            }
            12 -> {
                type = 1
            }
        }
        val id = if (mData[position].postId != 0) {
            mData[position].postId
        } else {
            0
        }
        val comment_id = if (mData[position].commentId != 0) {
            mData[position].commentId
        } else {
            0
        }
        val answer_id = if (mData[position].answerId != 0) {
            mData[position].answerId
        } else {
            0
        }
        // All extras are sent as strings. With type 1, isComment is "1" and either commentId or
        // answerId is added.
        if (mData[position].type_name == "showpic") {//秀图
            val intent = Intent(activity!!, PicDetailsActivity::class.java)
            intent.putExtra("id", id.toString())
            if (type == 1) {
                intent.putExtra("commentId", comment_id.toString())
                intent.putExtra("isComment", type.toString())
            }
            activity!!.startActivity(intent)
        } else if (mData[position].type_name == "question") {//问答
            //type 为 1 时跳转到评论
            val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
            intent.putExtra("id", id.toString())
            if (type == 1) {
                intent.putExtra("answerId", answer_id.toString())
                intent.putExtra("isComment", type.toString())
            }
            activity!!.startActivity(intent)
        } else {//雪茄说详情
            val intent = Intent(activity!!, ContentDetailsActivity::class.java)
            intent.putExtra("id", id.toString())
            if (type == 1) {
                intent.putExtra("commentId", comment_id.toString())
                intent.putExtra("isComment", type.toString())
            }
            activity!!.startActivity(intent)
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // After this increment page is no longer 1, so dataResult appends the new items.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resetting to 1 makes dataResult clear mData before adding the new list.
        page = 1
        initData()
    }

}
