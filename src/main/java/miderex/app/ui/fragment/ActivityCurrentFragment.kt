/*
 * Shows a paged list of entries for one activity inside a parent MainActivityFragment, with two
 * header rows: activity info and sort buttons. The fragment loads nothing itself. initData asks
 * the parent through currentData, and dataResult and pageDataResult take in the activity and page
 * results. dataResult builds the headers once and then requests the page named by page and
 * orderType. initView must run before either result method, since both use adapter;
 * setUserVisibleHint does that on first visibility. mData is the list shared with the adapter, so
 * clearing or appending to it changes what is shown.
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
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.bean.ActivityPageDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.ActivityDetailsActivity
import miderex.app.ui.activity.ActivityInfoActivity
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.ActivityPageAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*
import kotlinx.android.synthetic.main.head_activity.view.*
import kotlinx.android.synthetic.main.head_activity_page.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class ActivityCurrentFragment : Fragment(), BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadmoreListener {

    /**
     * Created in initView; because it is lateinit, touching it any earlier throws.
     */
    lateinit var adapter: ActivityPageAdapter
    /**
     * Set once, on first visibility; after that, onResume reloads data each time.
     */
    var isShow = false
    private var totals = 0
    /**
     * One-based page number sent with every page request. refresh and the sort taps reset it to 1,
     * so pageDataResult replaces the list instead of appending.
     */
    private var page = 1
    var mData = ArrayList<ActivityPageDataBean>()
    /**
     * Sort code sent with page requests. 3 and 4 come from the count button, 1 and 2 from the like
     * button, and it starts at 3.
     */
    private var orderType = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (isShow) {
            initData()
        }
    }

    //下拉刷新
    fun refresh() {
        // Starts the refresh layout's pull-down refresh, which reaches onRefresh and resets page
        // to 1.
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    private fun initView() {
        //adapter
        adapter = ActivityPageAdapter(activity!!, R.layout.item_activity_page, mData)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(0, 1, null))
        adapter.onItemChildClickListener = this
        mRecycleView.layoutManager = LinearLayoutManager(activity!!)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        //上拉下拉事件
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    private fun initData() {
        (parentFragment as MainActivityFragment).currentData()
    }

    fun dataResult(t: ActivityBean) {
        // A header count of 0 means the headers are not built yet; on later calls this block is
        // skipped and only page data is requested.
        if (adapter.headerViewsCount == 0) {
            val headView = LayoutInflater.from(activity).inflate(R.layout.head_activity, null, false)
            headView.activity_txt.text = t.title
            headView.activity_info.text = "活动时间：" + t.start_time + "-" + t.end_time
            headView.activity_status.text = t.status
            headView.mInfo.onClick {
                val intent = Intent(activity, ActivityInfoActivity::class.java)
                intent.putExtra("id", t.id)
                val bundle = Bundle()
                bundle.putParcelable("mData", t)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            headView.mMyActivity.onClick {
                val intent = Intent(activity, ActivityDetailsActivity::class.java)
                intent.putExtra("activity_id", t.id)
                intent.putExtra("isMine", true)
                startActivity(intent)
            }
            adapter.addHeaderView(headView)

            val orderHeadView = LayoutInflater.from(activity).inflate(R.layout.head_activity_page, null, false)
            var img = 0
            // Tapping count toggles between 3 and 4, and from any other code it goes to 3. For
            // example, starting at 3 the first tap gives 4 with the top icon and the second gives
            // 3 with the bottom icon. The like icon is set to grey first.
            orderHeadView.mNum.onClick {
                orderHeadView.mLike_img.setImageResource(R.drawable.order_gray)
                if (orderType == 3) {
                    orderType = 4
                    img = R.drawable.order_num_top
                } else {
                    if (orderType == 4) {
                        orderType = 3
                        img = R.drawable.order_num_bottom
                    } else {
                        orderType = 3
                        img = R.drawable.order_num_bottom
                    }
                }
                orderHeadView.mNum_img.setImageResource(img)
                page = 1
                (parentFragment as MainActivityFragment).activityPageData(t.id, page, orderType)
            }
            // The same toggle for likes, between 1 and 2. From 3 or 4, a tap gives 1 with the
            // bottom icon, and the count icon turns grey.
            orderHeadView.mLike.onClick {
                orderHeadView.mNum_img.setImageResource(R.drawable.order_gray)
                if (orderType == 1) {
                    orderType = 2
                    img = R.drawable.order_like_top
                } else {
                    if (orderType == 2) {
                        orderType = 1
                        img = R.drawable.order_like_bottom
                    } else {
                        orderType = 1
                        img = R.drawable.order_like_bottom
                    }
                }
                orderHeadView.mLike_img.setImageResource(img)
                page = 1
                (parentFragment as MainActivityFragment).activityPageData(t.id, page, orderType)
            }
            adapter.addHeaderView(orderHeadView)

            mRecycleView.adapter = adapter
            adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                // i is used directly as an index into mData. The entry's type picks the screen:
                // "showpic" and "question" have their own, and every other type opens
                // ContentDetailsActivity.
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                    if (mData[i].type == "showpic") {//图文
                        val intent = Intent(activity!!, PicDetailsActivity::class.java)
                        intent.putExtra("id", mData[i].id)
                        startActivity(intent)
                    } else if (mData[i].type == "question") {//问答
                        val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
                        intent.putExtra("id", mData[i].id)
                        startActivity(intent)
                    } else {
                        val intent = Intent(activity!!, ContentDetailsActivity::class.java)
                        // Only "adv" entries also carry their id under the "adv" key.
                        if (mData[i].type == "adv") {
                            intent.putExtra("adv", mData[i].id)
                        }
                        intent.putExtra("id", mData[i].id)
                        startActivity(intent)
                    }
                }
            }
        }

        (parentFragment as MainActivityFragment).activityPageData(t.id, page, orderType)
    }

    fun pageDataResult(t: ActivityPageBean) {
        // A first page replaces the list; later pages are appended to it.
        if (page == 1) {
            mData.clear()
        }
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Load more stays enabled while the loaded count is at most totals. For example, 20 loaded
        // of 20 keeps it on, and 21 turns it off.
        mRefresh.setEnableLoadmore(if (mData.size > totals) false else true)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // The parentFragment check and isShow make this run once, and only when the fragment
            // has a parent. initView comes before initData because the result methods use adapter.
            if (parentFragment != null && !isShow) {
                isShow = true
                initView()
                initData()
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {

        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {//上拉事件
        // dataResult passes this increased page on to activityPageData.
        this.page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {//下拉事件
        // Page 1 makes pageDataResult clear mData before adding the new list.
        this.page = 1
        initData()
    }

}
