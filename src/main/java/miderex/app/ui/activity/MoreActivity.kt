/*
 * Shows a paged list of either hot or recommended items, chosen by the "type" string extra, and
 * opens a detail screen when an item is tapped. onCreate reads the type, asks MorePresenter for
 * the current page, then builds the list. The presenter hands each page back through dataResult,
 * which fills mData, the list the adapter displays. Pull-to-refresh resets page to 1 and load-more
 * increments it, and both reissue the same request, so page and mData together hold the list's
 * state.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.MorePresenter
import miderex.app.ui.adapter.MainAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_recycle.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class MoreActivity : BaseActivity<MorePresenter>(),OnRefreshLoadmoreListener, OnItemClickListener {
    lateinit var adapter: MainAdapter
    var page = 1
    var type = ""
    var mData = arrayListOf<ListData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        // Read before initData and initView, since both branch on this value; a type other than
        // "hot" or "recommend" leaves the title unset and sends no request.
        type = intent.getStringExtra("type")
        initData()
        initView()
    }

    fun initView() {
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        when(type){
            "hot"->center_txt.text = "热门"
            "recommend"->center_txt.text = "推荐"
        }
        adapter = MainAdapter(this,mData,false,true)
        mRecycleView.adapter = adapter
        adapter.setOnItemClickListener(this)
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    fun initData() {
        when(type){
            "hot"->presenter.hotData(this,page.toString())
            "recommend"->presenter.recommendData(this,page.toString())
        }

    }

    fun dataResult(t: PageBean) {
        // Page 1 replaces the list and later pages append: after a refresh, page is 1 and the
        // results overwrite mData, while a load-more moves page to 2 and its items are added after
        // the first page's.
        if (page == 1) mData.clear()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

    /**
     * Dispatches on the tapped item's type: "showpic" and "question" each open their own screen,
     * and every other type opens ContentDetailsActivity, where an "adv" item also carries its id
     * under the "adv" key.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mData[position].type == "showpic"){
            val intent = Intent(this,PicDetailsActivity::class.java)
            intent.putExtra("id",mData[position].id)
            startActivity(intent)
        }else if (mData[position].type == "question"){
            val intent = Intent(this,QuestionDetailsActivity::class.java)
            intent.putExtra("id",mData[position].id)
            startActivity(intent)
        }else{
            val intent = Intent(this,ContentDetailsActivity::class.java)
            if (mData[position].type == "adv"){
                intent.putExtra("adv",mData[position].id)
            }
            intent.putExtra("id",mData[position].id)
            startActivity(intent)
        }

    }
}
