/*
 * Binds MessageDataBean rows into a RecyclerView: convert shows the sender's avatar and nickname
 * from from_user_info, plus the time and title, and picks text or image by the type string fixed
 * at construction. Because type is one value for the whole adapter, every row takes the same
 * branch. setData swaps the list without refreshing it.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import miderex.app.R
import miderex.app.data.bean.MessageDataBean
import miderex.app.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyMessageAdapter(
    var context: Context,
    layoutId: Int,
    mData: ArrayList<MessageDataBean>,
    var type: String
) :
    BaseQuickAdapter<MessageDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: MessageDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.from_user_info.avatar, helper.itemView.findViewById(R.id.head_img))
        helper.itemView.findViewById<TextView>(R.id.mTitle).text = item.from_user_info.user_nicename
        // Comment and reply messages show text; other types show the image instead
        if (type == "comment" || type == "reply") {
            helper.itemView.findViewById<TextView>(R.id.mContent).text = item.content

            // GONE removes the image from layout entirely, so it takes no space in the row.
            helper.itemView.findViewById<ImageView>(R.id.mImg).visibility = View.GONE
        } else {
            helper.itemView.findViewById<ImageView>(R.id.mImg).visibility = View.VISIBLE

        }
        helper.itemView.findViewById<TextView>(R.id.mInfo).text = item.ctime
        helper.itemView.findViewById<TextView>(R.id.mPostName).text = item.title

    }

    fun setData(mData: ArrayList<MessageDataBean>) {
        this.mData = mData
    }

}
