/*
 * Shows the user's own activities as a single unpaged list, with a placeholder message when it is
 * empty and a header link to UserInfoActivity. onCreate sets up the views and then asks
 * MyActivityPresenter for the list. The presenter returns it through initData, which replaces
 * mData, the list shared with the adapter. Pull-to-refresh repeats the same request, and initData
 * ends the refresh indicator each time results arrive.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.ActivityPastBean
import miderex.app.data.bean.ActivityPastDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.MyActivityPresenter
import miderex.app.ui.adapter.ActivityListAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_recycle.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class MyActivityActivity : BaseActivity<MyActivityPresenter>() {
    lateinit var adapter: ActivityListAdapter
    var mData = arrayListOf<ActivityPastDataBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        initView()
        // Requested after initView so the adapter that initData writes into already exists.
        presenter.myActivity(this)
    }

    private fun initView() {
        center_txt.text = "我的活动"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        right_txt.text = "联系方式"
        right_txt.onClick {
            startActivity(Intent(this@MyActivityActivity,UserInfoActivity::class.java))
        }
        adapter = ActivityListAdapter(this, R.layout.item_activity,mData,true)
        // Inflated without a parent and given to the adapter, which shows it in place of rows
        // while mData is empty.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view,null)
        val emptyText = emptyView.findViewById<TextView>(R.id.emptyText)
        emptyText.text = "暂无活动内容"
        adapter.setEmptyView(emptyView)
        mRecycleView.adapter = adapter
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // Passes isMine as true along with the tapped row's id under activity_id.
                val intent = Intent(this@MyActivityActivity,ActivityDetailsActivity::class.java)
                intent.putExtra("isMine",true)
                intent.putExtra("activity_id",mData[i].id)
                startActivity(intent)
            }
        })
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRefresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                presenter.myActivity(this@MyActivityActivity)
            }
        })
    }

    fun initData(t: ActivityPastBean) {
        // the full list is reloaded on every refresh
        mData.clear()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Stops the pull-to-refresh indicator; it is also called after the first load, when no
        // refresh was started.
        mRefresh.finishRefresh()
    }
}
