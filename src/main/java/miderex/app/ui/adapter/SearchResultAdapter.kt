/*
 * Lists search suggestions, drawing each one into its content TextView with the first
 * case-insensitive match of keyword painted red.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import miderex.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchResultAdapter(
  var context: Context,
  layoutId: Int,
  mData: ArrayList<String>,
  var keyword: String
) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, mData) {

  override fun convert(holder: BaseViewHolder?, item: String?) {
    if (item != null && holder != null) {
      // Case-insensitive position of the keyword, highlighted in red
      val index = item.toUpperCase().indexOf(keyword.toUpperCase(), 0, false)
      val spannable = SpannableStringBuilder(item)
      val redSpan = ForegroundColorSpan(Color.RED)
      // No match leaves plain text; with keyword "wor", "Hello World" gives index 6 and paints
      // characters 6 to 9, "Wor", red.
      if (index >= 0) spannable.setSpan(redSpan, index, index + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      holder.itemView.findViewById<TextView>(R.id.content).text = spannable
    }
  }

  fun setData(mData: ArrayList<String>) {
    // Swaps the backing list without notifying; callers must refresh the adapter for it to redraw.
    this.mData = mData
  }
}
