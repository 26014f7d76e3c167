/*
 * Lists the cigar brands that the presenter loads for the "pid" extra and opens CigarItemActivity
 * for the brand the user taps. The list loads once: pull-to-refresh and load-more are both turned
 * off, and resultTag fills the list when the presenter answers.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.BrandBean
import miderex.app.mvp.impls.CigarVersionStep2Presenter
import miderex.app.ui.adapter.CigarVersionAdapter

import kotlinx.android.synthetic.main.activity_recycle.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarVersionStep2Activity : BaseActivity<CigarVersionStep2Presenter>(){

    private var mData = arrayListOf<BrandBean>()
    private var pid = ""
    /**
     * Created in initView, so resultTag must not run before onCreate has finished.
     */
    private lateinit var adapter: CigarVersionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        initView()
        initData()
    }

    private fun initView() {
        pid = intent.getStringExtra("pid")
        center_txt.text = "选择雪茄品牌"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }

        adapter = CigarVersionAdapter(this, R.layout.item_search, mData)
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter

        mRefresh.setEnableLoadmore(false)
        mRefresh.setEnableRefresh(false)

        // The position indexes mData, the same list the adapter was given. The brand's name and id
        // are passed on with the fixed type "visit".
        adapter.setOnItemClickListener { adapter, view, i ->
            var intent = Intent(this, CigarItemActivity::class.java)
            intent.putExtra("title", mData[i].brand_name)
            intent.putExtra("brand_id", mData[i].brand_id)
            intent.putExtra("type", "visit")
            startActivity(intent)
        }

    }

    private fun initData() {
        presenter.cigarKinds(this, pid)
    }


    /**
     * Each call appends to what is already shown instead of replacing it.
     */
    fun resultTag(t: ArrayList<BrandBean>) {
        mData.addAll(t)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }
}
