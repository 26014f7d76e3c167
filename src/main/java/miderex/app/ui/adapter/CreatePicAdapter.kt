/*
 * Binds the slots of a picture grid. An item with an empty pic_str is an add slot that shows the
 * add icon and hides the cover. Any other item loads its image into the same view and may show a
 * clickable cover. The addPic view is clickable in every slot.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import miderex.app.R
import miderex.app.data.bean.PicBean
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CreatePicAdapter : BaseQuickAdapter<PicBean, BaseViewHolder> {
    var context: Context;
    /**
     * When true, filled slots make picCover visible. When false, the cover keeps whatever
     * visibility the layout or a previous bind left.
     */
    var isHidden= true
    constructor(context: Context, layoutId: Int, mData: ArrayList<PicBean>,isHidden: Boolean = true) : super(layoutId, mData) {
        this.context = context;
        this.isHidden=isHidden
    }
    override fun convert(helper: BaseViewHolder?, item: PicBean?) {
        if (item == null || helper == null) return
        // An empty pic_str marks the placeholder used to add a new picture.
        if(item.pic_str==""){
            helper.itemView.findViewById<ImageView>(R.id.addPic).setImageResource(R.drawable.icon_add_pic)
            helper.itemView.findViewById<ImageView>(R.id.picCover).visibility=View.GONE
        }
        else{
            GlideUtils.loadNormalImage(context, item.pic_str, helper.itemView.findViewById<ImageView>(R.id.addPic))
            if(isHidden)  helper.itemView.findViewById<ImageView>(R.id.picCover).visibility=View.VISIBLE
            // The cover is registered for clicks only on filled slots.
            helper.addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.picCover).id)
        }
        helper.addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.addPic).id)
    }
    fun setData(mData: ArrayList<PicBean>) {
        this.mData = mData;
    }

}
