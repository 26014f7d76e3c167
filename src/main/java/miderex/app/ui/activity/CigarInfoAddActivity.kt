/*
 * Runs a two-step cigar picker on one list screen: a brand list first, then the kinds under the
 * chosen brand. `step` decides the header text, which presenter request runs, and what a tap or
 * back does. initData asks the presenter for the current step's list, and resultData fills the
 * adapter when the answer arrives. Tapping a brand stores its id in pid and moves to step 2;
 * tapping a kind opens CigarItemActivity with that kind's name and id.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.BrandBean
import miderex.app.data.bean.CigarWareHouseBean
import miderex.app.mvp.impls.CigarAddPresenter
import miderex.app.ui.adapter.CigarVersionAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarInfoAddActivity : BaseActivity<CigarAddPresenter>() {

    /**
     * initView must run before initData, because the adapter is lateinit and only assigned in
     * initView, and resultData uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        initView()
        initData()
    }

    private fun initView() {
        initHead()
        findViewById<ImageView>(R.id.left_img).setImageResource(R.drawable.xj_nav_back_black)
        findViewById<ImageView>(R.id.left_img).onClick {
            back()
        }
        // The adapter starts on mBrandData, which is empty until the first result; later lists are
        // swapped in through setData.
        adapter = CigarVersionAdapter(this, R.layout.item_search, mBrandData)
        findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecycleView).isFocusable = false
        findViewById<RecyclerView>(R.id.mRecycleView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.mRecycleView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setEnableLoadmore(false)
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setEnableRefresh(false)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            // i indexes mData, the list the adapter currently shows, so the same tap picks a brand
            // in step 1 and a kind in step 2.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                if (step==2){
                    title = mData[i].brand_name
                    brand_id = mData[i].brand_id
                }
                // Step 1 keeps only the brand id as pid for the kinds request; title and brand_id
                // come from the kind row in step 2.
                if (step==1) pid = mData[i].brand_id
                go()
            }
        })
    }

    private fun initHead() {
        findViewById<TextView>(R.id.right_txt).text = ""
        when (step) {
            1 -> findViewById<TextView>(R.id.center_txt).text = "新增雪茄"
            2 -> findViewById<TextView>(R.id.center_txt).text = "选择雪茄品牌"
        }
    }

    /**
     * In step 1 back finishes the activity, and the header and list refresh below still run. In
     * step 2 it returns to step 1 and shows the cached mBrandData without a new request.
     */
    fun back() {
        when (step) {
            1 -> {
                finish()
            }
            2 -> {
                step = 1
                mData = mBrandData
            }
        }
        initHead()
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    /**
     * In step 2 the step stays 2 after starting CigarItemActivity, so initData below requests the
     * kinds for the same pid again.
     */
    fun go() {
        when (step) {
            1 -> step = 2
            2 -> {
                val intent = Intent(this, CigarItemActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("brand_id", brand_id)
                intent.putExtra("type", "add")
                startActivity(intent)
            }
        }
        initHead()
        initData()

    }

    private fun initData() {
        when (step) {
            1 -> presenter.cigarBrand(this)
            2 -> presenter.cigarKinds(this, pid)
        }

    }

    /**
     * The step at arrival decides which cache receives the list; for example, a step-1 result
     * lands in mBrandData, which back() later restores.
     */
    fun resultData(t: ArrayList<BrandBean>) {
        when (step) {
            1 -> mBrandData = t
            2 -> mKindData = t
        }
        mData = t
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    private lateinit var adapter: CigarVersionAdapter
    var brand_id: String = ""
    var norms_id: String = ""
    var package_id: String = ""
    var year: String = ""
    private var title: String = ""
    // 1: brand list, 2: kinds of the chosen brand
    private var step: Int = 1
    var pid: String = "0"
    var mBrandData: ArrayList<BrandBean> = arrayListOf()
    var mKindData: ArrayList<BrandBean> = arrayListOf()
    var mData3: ArrayList<BrandBean> = arrayListOf()
    var mData4: ArrayList<BrandBean> = arrayListOf()
    var mData5: ArrayList<BrandBean> = arrayListOf()
    var mData: ArrayList<BrandBean> = arrayListOf()

    /**
     * Only t[0] is forwarded as a Parcelable, so t must hold at least one item, or indexing
     * throws.
     */
    fun infoResult(t: ArrayList<CigarWareHouseBean>, msg: String) {
        val intent = Intent(this, CigarAddActivity::class.java)
        intent.putExtra("brand_id", brand_id)
        intent.putExtra("norms_id", norms_id)
        intent.putExtra("package_id", package_id)
        intent.putExtra("year", year)
        val bundle = Bundle()
        bundle.putParcelable("mData", t[0])
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * System back uses the same two-step logic as the header arrow, so in step 2 it returns to the
     * brand list instead of closing.
     */
    override fun onBackPressed() {
        back()
    }
}
