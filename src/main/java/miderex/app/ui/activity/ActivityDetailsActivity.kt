/*
 * Shows one event's detail screen as a list of entries under two header rows: one with the event's
 * title, time and status, and one with sort buttons. Every load starts with
 * presenter.activityDetails. dataResult then builds the headers once, attaches the adapter and
 * requests the current page of entries, and pageDataResult merges that reply into mData. Refresh,
 * load-more, resume and the sort buttons all share the page and orderType fields, and each sets
 * page before asking for data. The isMine extra picks the title, hides the link to the user's own
 * entries and chooses which page request is made.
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
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.ActivityPageBean
import miderex.app.data.bean.ActivityPageDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.ActivityDetailsPresenter
import miderex.app.ui.adapter.ActivityPageAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_recycle.*
import kotlinx.android.synthetic.main.head_activity.view.*
import kotlinx.android.synthetic.main.head_activity_page.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick

class ActivityDetailsActivity : BaseActivity<ActivityDetailsPresenter>(), BaseQuickAdapter.OnItemChildClickListener,OnRefreshLoadmoreListener {
    override fun onResume() {
        super.onResume()
        // the entries are reloaded from the first page, which replaces the list
        page = 1
        initData()
    }
    lateinit var  adapter: ActivityPageAdapter
    /**
     * Event id from the activity_id extra; only the details request uses it, while page requests
     * use the id carried in the details bean.
     */
    private var idStr:String = "0"
    private var isMine:Boolean = false
    /**
     * Total entry count from the last page reply, compared with mData.size to decide whether
     * load-more stays enabled.
     */
    private var totals:Int = 0
    /**
     * One-based page index; when it is 1, the next page reply replaces mData instead of appending
     * to it.
     */
    private var page:Int = 1
    var  mData:ArrayList<ActivityPageDataBean> = ArrayList()
    /**
     * Sort code sent with page requests: 1 and 2 alternate under the like button, 3 and 4 under
     * the num button, starting at 1.
     */
    private var orderType:Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        idStr = intent.getStringExtra("activity_id")
        isMine = intent.getBooleanExtra("isMine",false)
        initView()
        initData()
    }
    /**
     * autoRefresh runs the refresh cycle that reaches onRefresh through the listener set in
     * initView, so this resets to page 1 and scrolls the list to the top.
     */
    fun refresh(){
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }
    private fun initView() {
        if (isMine){
            center_txt.text = "我参与评选的内容"
        }else{
            center_txt.text = ""
        }
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        // The adapter is built over the mData list, which pageDataResult fills; it is attached to
        // the RecyclerView only in dataResult.
        adapter = ActivityPageAdapter(this,R.layout.item_activity_page,mData)
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        adapter.setOnItemChildClickListener(this)
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRefresh.setOnRefreshLoadmoreListener(this)
    }

    /**
     * Every reload, load-more included, goes through the details request first; dataResult issues
     * the page request afterwards.
     */
    private fun initData() {
        presenter.activityDetails(this,idStr)
    }
    /**
     * Sends whatever page and orderType hold at call time.
     */
    private fun initPage(id:String){
        if (isMine){
            presenter.activityMyPageData(this,id,page,orderType)
        }else{
            presenter.activityPageData(this,id,page,orderType)
        }

    }
    fun dataResult(t: ActivityBean) {
        // The header count guards header setup, so later details replies from resume, refresh or
        // load-more add no duplicate headers or listeners and only lead to initPage.
        if (adapter.headerViewsCount == 0){
            val  headView:View? = LayoutInflater.from(this).inflate(R.layout.head_activity,null,false)
            val  activityTxt:TextView? = headView!!.findViewById<TextView>(R.id.activity_txt)
            activityTxt!!.text = t.title
            val  activityInfo:TextView? =  headView.findViewById<TextView>(R.id.activity_info)
            activityInfo!!.text = "活动时间："+t.start_time+"-"+t.end_time
            val  activityStatus:TextView? =  headView.findViewById<TextView>(R.id.activity_status)
            activityStatus!!.text = t.status
            if (isMine){
                headView.mMyActivity.visibility = View.GONE
            }else{
                headView.mMyActivity.visibility = View.VISIBLE
            }
            headView.mInfo.onClick {
                startActivity(intentFor<ActivityInfoActivity>("id" to t.id,"mData" to t))
            }
            headView.mMyActivity.onClick {
                startActivity(intentFor<ActivityDetailsActivity>("activity_id" to t.id,"isMine" to true))
            }
            adapter.addHeaderView(headView)

            val headView2 = LayoutInflater.from(this).inflate(R.layout.head_activity_page,null,false)
            // Both click lambdas capture this one local and assign it before use, so its starting
            // value is only a default.
            var  orderImg :Int =R.drawable.order_gray
            // From a like order (1 or 2) the num button switches to 3, then alternates on each
            // tap, e.g. 1 → 3 → 4 → 3; the like icon is grayed first so only one arrow shows.
            headView2.mNum.onClick {
                headView2.mLike_img.setImageResource(R.drawable.order_gray)
                if (orderType == 3){
                    orderType = 4
                    orderImg = R.drawable.order_num_top
                }else if (orderType == 4){
                    orderType = 3
                    orderImg = R.drawable.order_num_bottom
                }else{
                    orderType = 3
                    orderImg = R.drawable.order_num_bottom
                }
                headView2.mNum_img.setImageResource(orderImg)
                page = 1
                initPage(t.id)
            }
            // Mirrors the num button with codes 1 and 2: 3 or 4 → 1, 1 → 2, 2 → 1.
            headView2.mLike.onClick {
                headView2.mNum_img.setImageResource(R.drawable.order_gray)
                if (orderType == 1){
                    orderType = 2
                    orderImg = R.drawable.order_like_top
                }else if (orderType == 2){
                    orderType = 1
                    orderImg = R.drawable.order_like_bottom
                }else{
                    orderType = 1
                    orderImg = R.drawable.order_like_bottom
                }
                headView2.mLike_img.setImageResource(orderImg)
                page = 1
                initPage(t.id)

            }
            adapter.addHeaderView(headView2)
            mRecycleView.adapter = adapter
            // Routes by entry type: showpic and question entries have their own screens, and all
            // others open ContentDetailsActivity, with adv entries also passing their id as the
            // adv extra.
            adapter.setOnItemClickListener { adapter, view, position ->
                when{
                    mData[position].type.equals("showpic") ->
                        startActivity(intentFor<PicDetailsActivity>("id" to mData[position].id))
                    mData[position].type.equals("question") ->
                        startActivity(intentFor<QuestionDetailsActivity>("id" to mData[position].id))
                    else -> {
                        val intent: Intent = intentFor<ContentDetailsActivity>("id" to mData[position].id)
                        if (mData[position].type.equals("adv")) {
                            intent.putExtra("adv", mData[position].id)
                        }
                        startActivity(intent)
                    }

                }
            }
        }
        // Runs on every details reply, not only the first, which is how refresh, resume and
        // load-more reach the page request.
        initPage(t.id)
    }
    fun pageDataResult(t: ActivityPageBean) {
        // Page 1 means a fresh load or a new sort order, so the earlier entries are dropped before
        // the new list is added.
        if (page == 1){
            mData.clear()
        }
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Load-more is turned off only once the loaded count exceeds total_size; e.g. with
        // total_size 20, 20 loaded entries leave it on and 21 turn it off.
        mRefresh.setEnableLoadmore(if (mData.size > totals) false else true)
    }
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Advancing page before initData makes the resulting pageDataResult append rather than
        // replace.
        page ++
        initData()
    }
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

}
