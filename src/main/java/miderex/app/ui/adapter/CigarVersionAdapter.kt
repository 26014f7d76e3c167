/*
 * Shows each brand as one line of text, appending the English name when there is one.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.BrandBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CigarVersionAdapter : BaseQuickAdapter<BrandBean, BaseViewHolder> {
    var context: Context;
    constructor(context: Context, layoutId: Int, mData: ArrayList<BrandBean>) : super(layoutId, mData) {
        this.context = context;
    }
    override fun convert(helper: BaseViewHolder?, item: BrandBean?) {
        if (item == null || helper == null) return
        // A non-empty english_name gives "brand_name-english_name", for example brand_name "A"
        // with english_name "B" shows "A-B". Otherwise brand_name is shown alone.
        if(item.english_name!="") helper.itemView.findViewById<TextView>(R.id.content).text=item.brand_name+"-"+item.english_name
        else helper.itemView.findViewById<TextView>(R.id.content).text=item.brand_name
    }
    fun setData(mData: ArrayList<BrandBean>) {
        this.mData = mData;
    }

}
