/*
 * Shows a paged, pull-to-refresh list of cigar score entries whose loading is handed to the parent
 * ScoreFragment, chosen by the "type" argument. onRefresh resets page to 1 and onLoadmore
 * increments it. Both then call initData, which passes the current page and the refresh layout to
 * the parent. resultAll and resultHigh take a loaded CigarHouseBean and either replace or extend
 * mData depending on page. The adapter and the click handler share mData, so a tapped row opens
 * CigarDetailsActivity for that exact entry.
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
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ui.activity.CigarDetailsActivity
import miderex.app.ui.adapter.CigarScoreAdapter

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class CigarItemFragment : Fragment(), OnRefreshLoadmoreListener {

    private lateinit var adapter: CigarScoreAdapter
    /**
     * Read from the "type" argument in initView; only "high" and "all" start a load in initData,
     * and any other value loads nothing.
     */
    private var type: String = ""
    /**
     * One-based page counter; the result methods test page == 1 to choose between replacing and
     * appending.
     */
    private var page: Int = 1
    /**
     * The same list instance is given to the adapter, so adapter positions index straight into it.
     */
    private var mData: ArrayList<CigarHouseDataBean> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * Starts the layout's automatic refresh and scrolls back to the top; any exception, such as a
     * NullPointerException from view!! before the view exists, is silently ignored.
     */
    fun refresh() {
        try {
            view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh).autoRefresh()
            view!!.findViewById<RecyclerView>(R.id.mRecycleView).scrollToPosition(0)
        } catch (e: Exception) {
        }
    }

    /**
     * Every lookup uses view!!, so this must run after onCreateView has returned a view, which
     * onViewCreated ensures.
     */
    private fun initView() {
        type = arguments!!.getString("type")
        adapter = CigarScoreAdapter(activity!!, R.layout.item_score, mData)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).addItemDecoration(VSpacesItemDecoration())
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).isFocusable = false
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.mRecycleView).adapter = adapter
        view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshLoadmoreListener(this)
        // The details screen gets both the entry's id as an extra and the whole entry as the
        // "mData" parcelable.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity!!, CigarDetailsActivity::class.java)
            intent.putExtra("id", mData[position].id)
            val bundle = Bundle()
            bundle.putParcelable("mData", mData[position])
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun initData() {
        // The casts throw ClassCastException unless this fragment is nested in a ScoreFragment.
        when (type) {
            "high" -> (parentFragment as ScoreFragment).initHigh(
                page,
                "hight",
                view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh)
            )
            "all" -> (parentFragment as ScoreFragment).initAll(
                page,
                "high",
                view!!.findViewById<SmartRefreshLayout>(R.id.mRefresh)
            )
        }
    }

    fun resultAll(t: CigarHouseBean) {
        // Example: after a refresh page is 1, so a 10-item result replaces the list; after one
        // load-more page is 2 and the next 10 items are appended, giving 20.
        if (page == 1) mData.clear()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    /**
     * Uses the same replace-or-append rule as resultAll.
     */
    fun resultHigh(t: CigarHouseBean) {
        if (page == 1) mData.clear()
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Incremented before the request, so page counts requested pages even when a load returns
        // nothing.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }
}
