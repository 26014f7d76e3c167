/*
 * Shows a paged recommendation feed in a RecyclerView with pull-to-refresh and load-more, and sets
 * itself up only once it first becomes visible. Requests go through the parent MainFragment's
 * getListData with the current page. Results come back through dataResult, which replaces the list
 * on page 1 or appends to it, inserts up to three ads, and turns load-more on or off. The shared
 * page counter is reset by onRefresh and raised by onLoadmore before each request. Tapping a row
 * opens a detail screen chosen by the item's type.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import miderex.app.R
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.Photo
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.MainAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_recycle.*

class MainRecommendFragment : Fragment(), OnRefreshLoadmoreListener {

    // 1-based; advInsert also uses it, treating each page as 20 items.
    private var page = 1                              //页面变量
    private lateinit var adapter: MainAdapter
    // Total item count reported by the server; compared only against non-ad items.
    private var totals = 0
    private var mData = ArrayList<ListData>()
    var isShow=false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun refresh() {

        // Starts the refresh layout's refresh and jumps the list back to the top.
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    private fun initView() {
        adapter = MainAdapter(activity!!, mData, true)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    i: Int
            ) {
                // "showpic" opens picture details and "question" opens question details; any other
                // type opens content details, and ads also pass their id as "adv".
                if (mData[i].type=="showpic"){
                    val intent = Intent(activity!!, PicDetailsActivity::class.java)
                    intent.putExtra("id", mData[i].id)
                    activity!!.startActivity(intent)
                }else if(mData[i].type=="question"){
                    val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
                    intent.putExtra("id", mData[i].id)
                    activity!!.startActivity(intent)
                }else{
                    val intent = Intent(activity!!, ContentDetailsActivity::class.java)
                    if(mData[i].type=="adv"){
                        intent.putExtra("adv", mData[i].id)
                    }
                    intent.putExtra("id", mData[i].id)
                    activity!!.startActivity(intent)
                }
            }

        })
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    private fun initData() {
        (parentFragment as MainFragment).getListData(page, "best","recommend")
    }

    fun dataResult(t: PageBean) {
        if (page == 1) {
            mData.clear()
        }
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        // Ads go in ascending order, and each insert shifts later rows by one. On page 1, adv2
        // lands at index 10 of a list that already holds adv1 at index 4.
        advInsert(t.adv1, 4)
        advInsert(t.adv2, 10)
        advInsert(t.adv3, 16)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Ads are left out of the count. With totals 45, 40 real items after page 2 keep load-more
        // on, and 45 after page 3 turn it off.
        mRefresh.setEnableLoadmore(mData.count { it.type != "adv" } < totals)
    }

    // super is not called; the first visible call builds the views and asks for the first page,
    // and later calls are ignored.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        if (isVisibleToUser && !isShow) {
            isShow = true
            initView()
            initData()
        }
    }

    // Inserts the ad at the given position within the current page of 20 items
    private fun advInsert(t: AdvBean, position: Int) {
        // An ad with a null desc is skipped. Otherwise the list must already reach past the target
        // slot. Example: page 2 and position 4 need size above 23 and insert at index 24.
        if (t.desc != null && mData.size > (page - 1) * 20 + position - 1) {
            val list = ArrayList<Photo>()
            // The ad image is wrapped as the only Photo in the list, with an empty first field.
            list.add(Photo("", t.image))
            mData.add((page - 1) * 20 + position, ListData(id = t.id, photo = list, post_excerpt = t.desc, post_title = t.title, type = "adv"))
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Incremented before the request, so dataResult appends instead of clearing.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resetting to 1 makes dataResult clear the list before adding the new page.
        page = 1
        initData()
    }


}
