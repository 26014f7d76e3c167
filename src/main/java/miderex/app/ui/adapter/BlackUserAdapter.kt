/*
 * Lists users from BlackBean entries. Each row shows the black_userinfo avatar, nickname, and
 * follow, like and post counts. The row's selfMsg button is relabelled 解除屏蔽 (unblock), and its
 * taps go to the adapter's item-child click listener.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView
import miderex.app.R
import miderex.app.data.bean.BlackBean
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BlackUserAdapter(var context: Context, layoutId: Int, mData: ArrayList<BlackBean>)
    : BaseQuickAdapter<BlackBean, BaseViewHolder>(layoutId, mData) {

    override fun convert(helper: BaseViewHolder?, item: BlackBean?) {
        if (item != null && helper != null) {
            val avatar = item.black_userinfo.avatar
            val itemView = helper.itemView
            GlideUtils.loadNormalImage(context, avatar, itemView.findViewById<RoundAngleImageView>(R.id.head_img))
            itemView.findViewById<TextView>(R.id.nickname).text = item.black_userinfo.user_nicename
            // For example, follow_num 3, like_num 10 and posts_num 2 give "3 关注 10 被赞 2 文章".
            itemView.findViewById<TextView>(R.id.info).text = "${item.black_userinfo.follow_num} 关注 ${item.black_userinfo.like_num} 被赞 ${item.black_userinfo.posts_num} 文章"
            itemView.findViewById<TextView>(R.id.selfMsg).text = "解除屏蔽"
            // Removes every compound drawable the layout gives the button, so only the unblock
            // text remains.
            itemView.findViewById<TextView>(R.id.selfMsg).setCompoundDrawables(null,null,null,null)
            helper.addOnClickListener(itemView.findViewById<TextView>(R.id.selfMsg).id)
        }
    }

    /**
     * Replaces only the list reference; the adapter is not notified here.
     */
    fun setData(mData: ArrayList<BlackBean>) {
        this.mData = mData
    }
}
