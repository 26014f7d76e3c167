/*
 * Shows each TradeBean's name in a row's content view and registers that view for the adapter's
 * child-click listener; setData replaces the list that convert reads from.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.TradeBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TradeAdapter(
  var context: Context,
  layoutId: Int,
  mData: ArrayList<TradeBean>
) : BaseQuickAdapter<TradeBean, BaseViewHolder>(layoutId, mData) {

  override fun convert(holder: BaseViewHolder?, item: TradeBean?) {
    if (item != null && holder != null) {
      holder.itemView.findViewById<TextView>(R.id.content).text = item.name
      holder.addOnClickListener(holder.itemView.findViewById<TextView>(R.id.content).id)
    }
  }

  /**
   * Replaces the backing list only; nothing here redraws the rows.
   */
  fun setData(mData: ArrayList<TradeBean>) {
    this.mData = mData
  }
}
