/*
 * Shows one brand's cigars as a paged list that supports pull-to-refresh and load-more, with data
 * requested through the presenter. onCreate sets up the views and then asks for the first page.
 * resultData takes each page's response and either replaces or extends mData, which the adapter
 * displays. Tapping a row opens another screen chosen by the "type" extra.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.CigarItemPresenter
import miderex.app.ui.adapter.CigarScoreAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.activity_recycle.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarItemActivity : BaseActivity<CigarItemPresenter>(), OnRefreshLoadmoreListener {
    private lateinit var adapter: CigarScoreAdapter
    /**
     * Current page number. It starts at 1, load-more increments it and refresh resets it before
     * each request.
     */
    var page = 1
    private var brand_id = ""
    private var mData = ArrayList<CigarHouseDataBean>()
    private var type = "visit"
    /**
     * Total count from the latest response, kept as a string and copied onto a tapped item before
     * its detail screen opens.
     */
    private var total_size = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        initView()
        initData()
    }

    private fun initView() {
        type = intent.getStringExtra("type")
        brand_id = intent.getStringExtra("brand_id")
        center_txt.text = intent.getStringExtra("title")
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        // The adapter is built on the same mData list, so clearing or appending to mData changes
        // what it shows.
        adapter = CigarScoreAdapter(this, R.layout.item_score, mData)
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        mRefresh.setEnableLoadmore(true)
        mRefresh.setEnableRefresh(true)
        mRefresh.setOnRefreshLoadmoreListener(this)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // In "add" mode the chosen cigar opens the add screen, otherwise its details
                if (type != "add") {
                    var intent = Intent(this@CigarItemActivity, CigarDetailsActivity::class.java)
                    intent.putExtra("id", mData[i].id)
                    val bundle = Bundle()
                    // Stamps the latest total onto the item before parceling, so the detail screen
                    // receives it inside the bundle.
                    mData[i].total_size = total_size.toString()
                    bundle.putParcelable("mData", mData[i])
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    var intent = Intent(this@CigarItemActivity, CigarAddActivity::class.java)
                    intent.putExtra("brand_id", brand_id)
                    intent.putExtra("norms_id", mData[i].norms_id)
                    intent.putExtra("package_id", mData[i].packing_id)
                    intent.putExtra("year", mData[i].year)
                    val bundle = Bundle()
                    bundle.putParcelable("mData", mData[i])
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

            }
        })
    }

    fun initData() {
        // Requests the current page for the brand_id taken from the intent.
        presenter.cigarKinds(this, page, brand_id)
    }

    fun resultData(t: CigarHouseBean) {
        // Page 1 clears the list before appending, so a refresh replaces the rows instead of
        // duplicating them. Later pages are only appended.
        if (page == 1) {
            mData.clear()
        }
        total_size = t.total_size
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // For example, after page 1 has loaded, this requests page 2, and resultData appends it to
        // the existing rows.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }
}
