/*
 * Binds each MessageDataBean in the list to one row, showing the sender's avatar and nickname, the
 * reason after a fixed label, the time and up to four photos. BaseQuickAdapter calls convert for
 * each row it binds. convert first hides all four image slots, then shows one slot for each parsed
 * photo URL. It also registers child-click listeners on the detail text and on every image slot,
 * so the hosting screen gets those clicks through the adapter. setData swaps the backing list.
 */
package miderex.app.ui.adapter

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.MessageDataBean
import miderex.app.utils.GlideUtils
import miderex.app.utils.Utils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * context is used only to own the Glide image loads made in convert.
 */
class JubaoAdapter(var context: FragmentActivity, layoutId: Int, mData: ArrayList<MessageDataBean>) : BaseQuickAdapter<MessageDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: MessageDataBean?) {
        if (item == null) {
            return
        }
        if (helper == null) {
            return
        }
        GlideUtils.loadNormalImage(context, item.from_user_info.avatar, helper!!.itemView.findViewById<RoundAngleImageView>(R.id.user_head))
        helper!!.itemView.findViewById<TextView>(R.id.user_name).text = item.from_user_info.user_nicename
        helper!!.itemView.findViewById<TextView>(R.id.jubao_content).text = "举报理由："+item.reason
        helper!!.itemView.findViewById<TextView>(R.id.jubao_info).text = item.ctime
        // Rows are recycled, so all four slots are reset before binding. Without this, a row could
        // keep photos from the item it showed before.
        helper!!.itemView.findViewById<ImageView>(R.id.jubao_img1).visibility = View.INVISIBLE
        helper!!.itemView.findViewById<ImageView>(R.id.jubao_img2).visibility = View.INVISIBLE
        helper!!.itemView.findViewById<ImageView>(R.id.jubao_img3).visibility = View.INVISIBLE
        helper!!.itemView.findViewById<ImageView>(R.id.jubao_img4).visibility = View.INVISIBLE
        if(item.photo!=null){
            if(item.photo!!.length>0){
                helper!!.itemView.findViewById<LinearLayout>(R.id.jubao_imgll).visibility = View.VISIBLE
                // Only indices 0 to 3 map to slots, and any further URLs are ignored. For example,
                // three URLs fill img1 to img3 and leave img4 invisible.
                var imgs = Utils.toPhotoArrayList(item.photo)
                for ((index,itm) in imgs.withIndex()){
                    when(index){
                        0 ->  {
                            GlideUtils.loadNormalImage(context, itm, helper!!.itemView.findViewById(R.id.jubao_img1))
                            helper!!.itemView.findViewById<ImageView>(R.id.jubao_img1).visibility = View.VISIBLE
                        }
                        1 ->  {
                            GlideUtils.loadNormalImage(context, itm, helper!!.itemView.findViewById(R.id.jubao_img2))
                            helper!!.itemView.findViewById<ImageView>(R.id.jubao_img2).visibility = View.VISIBLE
                        }
                        2 ->  {
                            GlideUtils.loadNormalImage(context, itm, helper!!.itemView.findViewById(R.id.jubao_img3))
                            helper!!.itemView.findViewById<ImageView>(R.id.jubao_img3).visibility = View.VISIBLE
                        }
                        3 ->  {
                            GlideUtils.loadNormalImage(context, itm, helper!!.itemView.findViewById(R.id.jubao_img4))
                            helper!!.itemView.findViewById<ImageView>(R.id.jubao_img4).visibility = View.VISIBLE
                        }
                    }
                }
            }else{
                // An empty photo string hides the whole image row with GONE, so it takes no space;
                // a null string gets the same result below.
                helper!!.itemView.findViewById<LinearLayout>(R.id.jubao_imgll).visibility = View.GONE
            }
        }else{
            helper!!.itemView.findViewById<LinearLayout>(R.id.jubao_imgll).visibility = View.GONE
        }
        // Clicks reach the listener set on BaseQuickAdapter for child clicks, keyed by these view
        // ids, so handlers tell the four photos apart by id.
        helper!!.addOnClickListener(helper!!.itemView.findViewById<TextView>(R.id.search_detail).id)
                .addOnClickListener(helper!!.itemView.findViewById<ImageView>(R.id.jubao_img1).id)
                .addOnClickListener(helper!!.itemView.findViewById<ImageView>(R.id.jubao_img2).id)
                .addOnClickListener(helper!!.itemView.findViewById<ImageView>(R.id.jubao_img3).id)
                .addOnClickListener(helper!!.itemView.findViewById<ImageView>(R.id.jubao_img4).id)
    }

    /**
     * Replaces only the list reference; no change notification is sent here.
     */
    fun setData(mData: ArrayList<MessageDataBean>) {
        this.mData = mData
    }
}
