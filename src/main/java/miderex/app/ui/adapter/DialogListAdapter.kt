/*
 * Shows each string of a plain list in the row's textView, so the layout id passed in must contain
 * a TextView with that id.
 */
package miderex.app.ui.adapter

import android.widget.TextView

import miderex.app.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DialogListAdapter(layoutResId:Int, data:List<String>): BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.itemView.findViewById<TextView>(R.id.textView).text=item
    }

}
