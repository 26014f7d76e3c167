/*
 * Shows a paged list of warehouse items under a header that holds today's date and the summed
 * amount of every loaded item. onViewCreated builds the views and asks WareHousePresenter for page
 * 1, and the presenter answers through dataResult or dataError. Those callbacks share the mutable
 * page and mData with the adapter. Refresh resets page to 1 and load-more increments it, so a
 * result replaces the list only on page 1 and appends on later pages. Tapping an item opens a
 * details screen, and the count it returns is merged back in onActivityResult.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.common.BasePreference
import miderex.app.data.bean.WareHouseBean
import miderex.app.data.bean.WareHouseDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.WareHousePresenter
import miderex.app.ui.activity.CigarInfoAddActivity
import miderex.app.ui.activity.WareHouseDetailsActivity
import miderex.app.ui.adapter.CigarHouseAdapter
import miderex.app.utils.Utils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_ware_house.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class WareHouseFragment : BaseFragment<WareHousePresenter>(), OnRefreshLoadmoreListener, BaseQuickAdapter.OnItemChildClickListener {

    lateinit var adapter: CigarHouseAdapter

    lateinit var headView: View

    /**
     * Page requested next; while it is 1, an arriving result replaces the list instead of
     * appending to it.
     */
    var page = 1

    /**
     * The same list instance is given to the adapter's constructor and to setData, so edits here
     * change what the adapter shows.
     */
    var mData = ArrayList<WareHouseDataBean>()

    override fun onResume() {
        super.onResume()

        // The flag is cleared after the reload, so a reload from page 1 happens once each time it
        // is set.
        if (BasePreference.isWareFresh) {
            page = 1
            initData()
            BasePreference.isWareFresh = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ware_house, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * autoRefresh makes the refresh layout call onRefresh, which reloads from page 1.
     */
    fun refresh() {
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    private fun initView() {

        center_txt.text = "我的库"

        right_txt.text = "添加"

        right_txt.onClick {
            startActivity(Intent(activity, CigarInfoAddActivity::class.java))
        }

        left_img.setImageResource(R.drawable.xj_nav_back_black)

        left_img.onClick {
            activity!!.finish()
        }




        // Inflated once and reattached on every page-1 result, so the mAllCount view stays the
        // same object for later updates.
        headView = LayoutInflater.from(activity)
            .inflate(R.layout.head_ware_house, null, false)

        headView.findViewById<TextView>(R.id.mDay).text = Utils.getDay().toString()

        // The value minus one picks a label: 1 to 6 map to their own labels, and any other value,
        // including 0, falls to the else label.
        headView.findViewById<TextView>(R.id.mWeek).text = when (Utils.getWeek() - 1) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            else -> "星期日"
        }

        headView.findViewById<TextView>(R.id.mDate).text = "${Utils.getMonth()}/${Utils.getYear()}"

        headView.findViewById<TextView>(R.id.mHeadInfo).text = ""

        adapter = CigarHouseAdapter(activity!!, R.layout.item_ware_house, mData)

        var emptyView = LayoutInflater.from(activity).inflate(R.layout.ware_empty_view, null)

        adapter.setEmptyView(emptyView)

        mRecycleView.addItemDecoration(

            VSpacesItemDecoration()
        )

        mRecycleView.layoutManager = LinearLayoutManager(activity)

        mRecycleView.isFocusable = false

        mRecycleView.setHasFixedSize(true)

        mRecycleView.adapter = adapter

        adapter.setOnItemChildClickListener(this)

        mRefresh.setOnRefreshLoadmoreListener(this)

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var intent = Intent(activity!!, WareHouseDetailsActivity::class.java)

                intent.putExtra("id", mData[position].id)

                intent.putExtra("position", position)

                val bundle = Bundle()

                // A null photo list is replaced by an empty one before the item is parceled, so
                // the details screen receives a list.
                if (mData[position].photo == null) {
                    mData[position].photo = ArrayList()
                }

                bundle.putParcelable("mData", mData[position])
                intent.putExtras(bundle)
                // The same request code is checked in onActivityResult.
                startActivityForResult(intent, 10086)
            }
        })
    }

    private fun initData() {
        presenter.wareHoustList(this, page)
    }

    fun dataResult(t: WareHouseBean) {
        // Headers are removed before re-adding, so the header appears once even after repeated
        // refreshes.
        if (page == 1) {
            mData.clear()
            adapter.removeAllHeaderView()
            adapter.addHeaderView(headView)
        }
        mData.addAll(t.list)

        // The total is summed over all loaded pages. For example, amounts "2" and "3" on page 1
        // and "5" on page 2 give 10 after page 2. A non-numeric amount makes toInt throw.
        var mAllCount = 0
        for (index in mData.indices) {
            mAllCount += mData[index].amount.toInt()
        }
        headView.findViewById<TextView>(R.id.mAllCount).text = mAllCount.toString()

        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    fun dataError() {
        // On page 1 the list and header are dropped, so the empty view shows. On later pages the
        // rows already loaded stay.
        if (page == 1) {
            mData.clear()
            adapter.removeAllHeaderView()
        }
        adapter.notifyDataSetChanged()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var id = view?.id

        if (
            id == this.view!!.findViewById<ImageView>(R.id.mUse).id
        ) {
            // The item's amount and the header total drop by one locally right away, without
            // waiting for the presenter's reply.
            presenter.cigarDown(this, mData[position].id)
            if (mData[position].amount > "0") {
                mData[position].amount = (mData[position].amount.toInt() - 1).toString()
                val countView = headView.findViewById<TextView>(R.id.mAllCount)
                countView.text = (countView.text.toString().toInt() - 1).toString()
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // A following dataResult appends this page to mData.
        ++page
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Example: a total of 10, an item amount of 4 and a returned mCount of "1" give 10 - (4 -
        // 1) = 7. Any exception, such as null data or a missing extra, is swallowed and leaves the
        // display as it was.
        if (requestCode == 10086) {
            try {
                // Apply the amount changed on the details screen to the total and the item
                val countView = headView.findViewById<TextView>(R.id.mAllCount)
                val mAllCount = countView.text.toString().toInt()
                // Position defaults to 0 when the extra is absent.
                val mCount = mData[data!!.getIntExtra("position", 0)].amount.toInt()
                val mAfterCount =
                    mAllCount - (mCount - data.getStringExtra("mCount").toInt())

                countView.text = mAfterCount.toString()

                mData[data.getIntExtra("position", 0)].amount = data.getStringExtra("mCount")
                adapter.setData(mData)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {

            }

        }
    }
}
