/*
 * Binds past-activity beans into list rows that show a title and a start-to-end time range. When
 * isMy is true, each row also shows the bean's status; otherwise that view is hidden.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import miderex.app.R
import miderex.app.data.bean.ActivityPastDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ActivityListAdapter(var context: Context, layoutId: Int, mData: ArrayList<ActivityPastDataBean>, var isMy :Boolean= false)
    : BaseQuickAdapter<ActivityPastDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: ActivityPastDataBean?) {
        if (item != null && helper != null) {
            val itemView = helper.itemView
            itemView.findViewById<TextView>(R.id.activity_txt).text = item.title
            itemView.findViewById<TextView>(R.id.activity_info).text = "活动时间：${item.start_time}-${item.end_time}"
            // Registers the row root's id as a child-click target, so taps arrive through the
            // adapter's item-child click listener.
            helper.addOnClickListener(itemView.id)
            if (isMy){
                itemView.findViewById<TextView>(R.id.activity_status).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.activity_status).text = item.status
            }else{
                // isMy is mutable and rows are recycled, so the status view is hidden explicitly
                // rather than left in whatever state it last had.
                itemView.findViewById<TextView>(R.id.activity_status).visibility = View.GONE
            }


        }
    }

    /**
     * Swaps only the backing list reference; no change notification is sent here.
     */
    fun setData(mData: ArrayList<ActivityPastDataBean>) {
        this.mData = mData
    }
}
