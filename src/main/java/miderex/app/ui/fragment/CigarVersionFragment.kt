/*
 * Shows a fixed list of cigar brands for one category, with both pull-to-refresh and load-more
 * turned off. When its view is created, it asks the parent ScoreFragment to load the brands for
 * its "pid" and "position" arguments. resultTag then replaces the whole list with the brands it
 * receives. Tapping a brand opens CigarItemActivity with the brand's name and id and the type
 * "visit".
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import miderex.app.R
import miderex.app.data.bean.BrandBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.CigarItemActivity
import miderex.app.ui.adapter.CigarVersionAdapter

import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Des : 雪茄品牌
 */
class CigarVersionFragment : Fragment() {

    private lateinit var adapter: CigarVersionAdapter
    /**
     * Shared with the adapter and the click handler, so both always see the same entries.
     */
    private var mData: ArrayList<BrandBean> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        adapter = CigarVersionAdapter(activity!!, R.layout.item_search, mData)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).addItemDecoration(VSpacesItemDecoration())
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).isFocusable = false
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).adapter = adapter
        // With both gestures disabled, the list changes only through resultTag.
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh).setEnableLoadmore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh).setEnableRefresh(false)
        // position indexes mData, which matches the rows because the adapter was built on this
        // same list.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity!!, CigarItemActivity::class.java)
            intent.putExtra("title", mData[position].brand_name)
            intent.putExtra("brand_id", mData[position].brand_id)
            intent.putExtra("type", "visit")
            startActivity(intent)
        }
    }

    /**
     * Needs a ScoreFragment parent and both arguments; otherwise the cast or arguments!! throws.
     */
    private fun initData() {
        (parentFragment as ScoreFragment).initCigarKinds(
            arguments!!.getString("pid"),
            arguments!!.getInt("position")
        )
    }

    /**
     * Always clears first, so there is no paging; an empty input leaves the list empty.
     */
    fun resultTag(t: ArrayList<BrandBean>) {
        mData.clear()
        mData.addAll(t)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

}
