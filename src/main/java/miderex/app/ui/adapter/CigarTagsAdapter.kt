/*
 * Binds selectable tag chips. Each chip shows the tag title, reports taps on its content view as a
 * child click, and takes its colours from is_select: primary-coloured text on a red background
 * when selected, title-coloured text on light grey otherwise.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.TagsBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.jetbrains.anko.textColorResource

class CigarTagsAdapter : BaseQuickAdapter<TagsBean, BaseViewHolder> {
    var context: Context;
    constructor(context: Context, layoutId: Int, mData: ArrayList<TagsBean>) : super(layoutId, mData) {
        this.context = context;
    }
    override fun convert(helper: BaseViewHolder?, item: TagsBean?) {
        if (item == null || helper == null) return
        helper.itemView.findViewById<TextView>(R.id.content).text=item.title
        // Registering the content view's id sends taps to the adapter's child-click listener
        // rather than the item click listener.
        helper.addOnClickListener(helper.itemView.findViewById<TextView>(R.id.content).id)
        // Both branches set the text colour and the background. This keeps a recycled chip from
        // keeping the other state's look.
        if(item.is_select) {
            helper.itemView.findViewById<TextView>(R.id.content).textColorResource = R.color.colorPrimary
            helper.itemView.findViewById<TextView>(R.id.content).setBackgroundColor(Color.parseColor("#dd0b0d"))
        }
        else{
            helper.itemView.findViewById<TextView>(R.id.content).textColorResource = R.color.text_title
            helper.itemView.findViewById<TextView>(R.id.content).setBackgroundColor(Color.parseColor("#ececec"))
        }
    }
    /**
     * This only swaps the backing list and does not notify the view.
     */
    fun setData(mData: ArrayList<TagsBean>) {
        this.mData = mData;
    }

}
