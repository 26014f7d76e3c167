/*
 * Binds each DenouceBean to a row whose mDenouce TextView shows the item's title with a selected
 * or unselected drawable on its left, chosen by isSelect. That TextView's id is registered as a
 * clickable child, so taps reach the adapter's child-click listener. setData swaps the backing
 * list.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.DenouceBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DenouceAdapter(context: Context ,layoutId: Int, mData: ArrayList<DenouceBean>)
    : BaseQuickAdapter<DenouceBean, BaseViewHolder>(layoutId, mData) {
    var  context:Context=context
    override fun convert(helper: BaseViewHolder?, item: DenouceBean?) {
        // A null item or holder leaves the row as it was.
        if (item==null||helper==null){
            return
        }
        var  drawable:Drawable
        if (item.isSelect){
           drawable=context.resources.getDrawable(R.drawable.login_reg_agreement_sel)
        }else{
           drawable=context.resources.getDrawable(R.drawable.login_reg_agreement_nor)
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        helper.itemView.findViewById<TextView>(R.id.mDenouce).setCompoundDrawables( drawable,null, null, null)
        helper.itemView.findViewById<TextView>(R.id.mDenouce).text=item.title
        // Registering the child id routes taps on the text to the child-click listener instead of
        // the item-click listener.
        helper.addOnClickListener( helper.itemView.findViewById<TextView>(R.id.mDenouce).id)
    }

    /**
     * Only replaces the list reference; the caller must notify the adapter for rows to redraw.
     */
    fun setData(mData:ArrayList<DenouceBean>){
        this.mData=mData
    }

}
