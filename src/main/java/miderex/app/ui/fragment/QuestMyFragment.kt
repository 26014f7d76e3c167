/*
 * Shows a paged, pull-to-refresh list of questions inside a parent MainQuestFragment, which does
 * the fetching. The first time the fragment becomes visible with a parent, it asks the parent for
 * page 1 and sets up the list. The parent then passes each page back through dataResult. Refresh
 * resets the page to 1, load-more advances it, and both go through the same parent call.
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
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.MainAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*

/**
 * 我的问题列表
 */
class QuestMyFragment:Fragment(),BaseQuickAdapter.OnItemChildClickListener,OnRefreshLoadmoreListener {
    // Total item count reported by the latest page; dataResult compares it with the loaded count
    // to decide whether load-more stays on.
    private var totals: Int = 0
    // Guards the one-time setup in setUserVisibleHint, so later visibility changes do not fetch or
    // rebuild again.
    var isShow=false
    private var page = 1
    private val mData = arrayListOf<ListData>()
    private lateinit var adapter: MainAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun refresh(){
        // autoRefresh reaches onRefresh through the listener set in initView, so this depends on
        // that setup having run.
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }
    private fun initView() {
        adapter = MainAdapter(activity!!, mData ,isShow = false, questionShow = false)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        // The position indexes mData, the same list handed to the adapter.
        adapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    activity!!.startActivity(Intent(activity!!, QuestionDetailsActivity::class.java)
                            .putExtra("id", mData[position].id))
                }

        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    private fun initData() {
        (parentFragment as MainQuestFragment).getQuestionMy(page)
    }

    fun dataResult(t: PageBean) {
        // Page 1 replaces the list, while later pages append to it.
        if (page==1){
            mData.clear()
        }
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // For example, with total_size 25 and two pages of 10 loaded, 20 <= 25 keeps load-more
        // enabled.
        mRefresh.setEnableLoadmore(mData.size <= totals)
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser){
            if (parentFragment != null && !isShow) {
                isShow=true
                initData()
                initView()
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        val id = view?.id
        when {
            // Picks the branch by matching the clicked child's id against the ids of views looked
            // up in this fragment's view.
            id == this.view!!.findViewById<TextView>(R.id.myAttain).id -> {
                (parentFragment as MainQuestFragment).getCollection(mData[position].id,view)
            }
            id == this.view!!.findViewById<TextView>(R.id.myReplay).id -> {
                activity!!.startActivity(Intent(activity!!, QuestionDetailsActivity::class.java)
                    .putExtra("id", mData[position].id).putExtra("show", true))
            }
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Advance to the next page and ask the parent for it.
        page+=1
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page=1
        initData()
    }
}
