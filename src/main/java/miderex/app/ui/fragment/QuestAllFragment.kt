/*
 * Shows a paged, pull-to-refresh list of questions inside a parent MainQuestFragment, and the
 * parent does the actual fetching. A refresh resets page to 1 and a load-more increments it, and
 * both ask the parent for that page. dataResult takes the returned PageBean, clears the shared
 * mData list only on page 1 and appends otherwise. The isShow flag makes view setup and the first
 * request run once, whether onViewCreated or a visibility hint triggers them.
 */
package miderex.app.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import kotlinx.android.synthetic.main.item_question.*

class QuestAllFragment : Fragment(), BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadmoreListener {

    // Set once setup has run, so onViewCreated and setUserVisibleHint never add a second adapter,
    // decoration or listener.
    var isShow = false

    private lateinit var adapter: MainAdapter
    private var totals = 0
    // 1-based number of the page to request; page 1 means the list is replaced rather than
    // extended.
    private var page = 1
    // The adapter gets this same list instance, so click positions index straight into it.
    private var mData = ArrayList<ListData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isShow = true
        initView()
        initData()
    }

    // autoRefresh goes through onRefresh, which resets to page 1.
    fun refresh(){
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    @SuppressLint("WrongConstant")
    private fun initView() {
        adapter = MainAdapter(activity!!, mData,false, true)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
            intent.putExtra("id", mData[position].id)
            activity!!.startActivity(intent)
        }
        mRefresh.setOnRefreshLoadmoreListener(this)
    }


    private fun initData() {
        (parentFragment as MainQuestFragment).getQuestionList(page)
    }

    fun dataResult(t:PageBean){
        if(page==1){ mData.clear() }
        totals = t!!.total_size.toInt()
        mData.addAll(t.list)
        try {
            adapter.setData(mData)
            adapter.notifyDataSetChanged()
            // Load-more stays enabled while loaded rows do not exceed the total: with totals 25,
            // 20 or 25 rows keep it on, and 26 would turn it off. Any exception from these view
            // updates is swallowed.
            mRefresh.setEnableLoadmore(mData.size <= totals)
        }catch (e:Exception){}
    }


    // Setup runs only the first time the fragment becomes visible with a parent attached.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {    //如果是可见的则进行数据的加载
        if (isVisibleToUser && parentFragment!=null && !this.isShow){
            isShow = true
            initView()
            initData()
        }
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val id = view?.id
        when (id) {
            myAttain.id -> { (parentFragment as MainQuestFragment).getCollection(mData[position].id,view) }
            myReplay.id -> {
                val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)
                // Opens the same detail screen as a row tap, with the extra "show" flag set true.
                intent.putExtra("show", true)
                activity!!.startActivity(intent)
            }
        }
    }

    // page is advanced before the request, so the rows that dataResult appends belong to the new
    // page.
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page += 1
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

}
