/*
 * Binds CommentDataBean rows into a RecyclerView through BaseQuickAdapter: convert fills each
 * row's image and four text fields and registers the delete button for child-click callbacks,
 * while setData swaps the backing list.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.bean.CommentDataBean
import miderex.app.utils.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyCommentAdapter(var context: Context, layoutId: Int, mData: ArrayList<CommentDataBean>) :
    BaseQuickAdapter<CommentDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: CommentDataBean?) {
        if (item == null || helper == null) return
        // Every row loads the same image, BasePreference.imgUrl, rather than a value taken from
        // the item.
        GlideUtils.loadNormalImage(context, BasePreference.imgUrl, helper.itemView.findViewById(R.id.head_img))
        helper.itemView.findViewById<TextView>(R.id.mTitle).text = item.full_name
        helper.itemView.findViewById<TextView>(R.id.mContent).text = item.content
        helper.itemView.findViewById<TextView>(R.id.mInfo).text = item.createtime
        helper.itemView.findViewById<TextView>(R.id.mPostName).text = item.title

        helper.addOnClickListener(helper.itemView.findViewById<TextView>(R.id.mDelete).id)

    }

    /**
     * Only replaces the list reference, so the caller must trigger a notify call for the change to
     * appear.
     */
    fun setData(mData: ArrayList<CommentDataBean>) {
        this.mData = mData
    }
}
