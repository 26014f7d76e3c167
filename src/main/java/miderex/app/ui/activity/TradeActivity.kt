/*
 * Shows the selectable trades in a two-column grid and returns the one the user taps to the
 * activity that opened this screen. onCreate sets up the title bar and asks the presenter for the
 * trade list. initData then builds the adapter from that list and registers this activity for
 * child clicks, so item taps only work after initData has run. Tapping an item's content view
 * returns its id and name with result code 1001 and closes the screen.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.TradeBean
import miderex.app.mvp.impls.TradePresenter
import miderex.app.ui.adapter.TradeAdapter
import miderex.app.widght.SpaceItemDecoration

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_trade.*
import kotlinx.android.synthetic.main.item_trade.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class TradeActivity : BaseActivity<TradePresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    lateinit var adapter: TradeAdapter
    /**
     * onItemChildClick looks up the tapped trade in this list by adapter position, so it must be
     * the same list the adapter was given.
     */
    var mData = ArrayList<TradeBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade)
        initView()
        presenter.myTrade(this)
    }

    private fun initView() {
        center_txt.text = "选择我的行业"
        right_img.setImageResource(R.drawable.close)
        // The close icon finishes without setting a result, so the caller receives no trade.
        right_img.onClick {
            finish()
        }
    }

    fun initData(mData: ArrayList<TradeBean>) {
        this.mData = mData
        adapter = TradeAdapter(this, R.layout.item_trade, mData)
        mRecycleView.layoutManager = GridLayoutManager(this, 2)
        mRecycleView.isFocusable = false
        mRecycleView.addItemDecoration(SpaceItemDecoration(2, resources.getDimensionPixelSize(R.dimen.dp0), true))
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.onItemChildClickListener = this
    }

    override fun onItemChildClick(adapter1: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view!!.id) {
        // 返回所选行业
            content.id -> {
                val intent = Intent()
                // The extra keys and the result code 1001 must match what
                // UserInfoActivity.onActivityResult reads back.
                intent.putExtra("tradeId", mData[position].id)
                intent.putExtra("tradeString", mData[position].name)
                setResult(1001, intent)
                finish()
            }
        }
    }
}
