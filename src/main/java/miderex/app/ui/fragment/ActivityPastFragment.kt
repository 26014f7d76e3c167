/*
 * Shows a paged list of past activities whose data is fetched by the parent MainActivityFragment
 * rather than by this fragment. Setup waits until the fragment first becomes visible inside a
 * parent. At that point initView wires the list and refresh layout, and initData asks the parent
 * for the current page. The parent is expected to call dataResult with the response, which merges
 * it into mData, the same list the adapter displays. Pull-to-refresh resets page to 1 and
 * load-more increments it, and both reissue the request.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.ActivityPastBean
import miderex.app.data.bean.ActivityPastDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.ActivityDetailsActivity
import miderex.app.ui.adapter.ActivityListAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*

/**
 * 往期活动
 */
class ActivityPastFragment : Fragment(), OnRefreshLoadmoreListener {

    lateinit var adapter: ActivityListAdapter
    // Guards the one-time setup in setUserVisibleHint so views and listeners are not wired twice.
    var isShow: Boolean = false
    // Server-reported total count, used only to decide whether load-more stays enabled.
    private var totals: Int = 0
    private var page = 1
    // The adapter is built over this same list, so click positions index straight into it.
    var mData = ArrayList<ActivityPastDataBean>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // autoRefresh fires onRefresh through the listener set in initView, so this reloads from page
    // 1; it needs initView to have run first.
    fun refresh() {
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    private fun initView() {

        adapter = ActivityListAdapter(activity!!, R.layout.item_activity, mData)
        val emptyView = View.inflate(activity, R.layout.list_empty_view, null)
        val emptyText = emptyView.findViewById(R.id.emptyText) as TextView
        emptyText.text = "暂无活动内容"
        adapter.emptyView = emptyView
        mRecycleView.adapter = adapter
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val intent = Intent(this@ActivityPastFragment.activity, ActivityDetailsActivity::class.java)
                intent.putExtra("activity_id", mData[position].id)
                startActivity(intent)
            }
        })
        mRecycleView.layoutManager = LinearLayoutManager(activity!!)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    private fun initData() {

        // Throws ClassCastException if the parent is not a MainActivityFragment;
        // setUserVisibleHint only checks that a parent exists.
        val mainActivityFragment = parentFragment as MainActivityFragment
        mainActivityFragment.pastData(page)
    }

    fun dataResult(t: ActivityPastBean) {
        mRefresh.finishRefresh()
        mRefresh.finishLoadmore()
        // Page 1 replaces the list, while later pages append to it.
        if (page == 1) mData.clear()
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Load-more stays enabled while the list holds no more items than total_size; for example,
        // total 25 with 20 loaded keeps it on, and only a size above 25 turns it off.
        mRefresh.isEnableLoadmore = !(mData.size > totals)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Runs setup once, on the first visible hint after the fragment has a parent; later hints
        // do nothing.
        if (isVisibleToUser && parentFragment != null && !isShow) {
            isShow = true
            initView()
            initData()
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
