/*
 * Fills each row with an activity entry's number, post title, like count and author nickname. Each
 * value is set as text directly from the bean.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView
import miderex.app.R
import miderex.app.data.bean.ActivityPageDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ActivityPageAdapter(var context: Context, layoutId: Int, mData: ArrayList<ActivityPageDataBean>)
    : BaseQuickAdapter<ActivityPageDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: ActivityPageDataBean?) {
        // If the holder or the item is null, the row is left untouched instead of throwing.
        if (item != null && helper != null) {
            val itemView = helper.itemView
            itemView.findViewById<TextView>(R.id.mNum_txt).text = item.activity_no
            itemView.findViewById<TextView>(R.id.mPost_txt).text = item.post_title
            itemView.findViewById<TextView>(R.id.mLike_txt).text = item.post_like
            itemView.findViewById<TextView>(R.id.mAuthor_txt).text = item.user_niceName
        }
    }

    fun setData(mData: ArrayList<ActivityPageDataBean>) {

    }
}
