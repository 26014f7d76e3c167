/*
 * Shows each search word as plain text in the row's content TextView; null items or holders are
 * skipped.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView

import miderex.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchWordAdapter(
  var context: Context,
  layoutId: Int,
  mData: ArrayList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, mData) {

  override fun convert(holder: BaseViewHolder?, item: String?) {
    if (item != null && holder != null) {
      holder.itemView.findViewById<TextView>(R.id.content).text = item
    }
  }

  fun setData(mData: ArrayList<String>) {
    // Replaces the list only; a notify call is still needed for the rows to update.
    this.mData = mData
  }
}
