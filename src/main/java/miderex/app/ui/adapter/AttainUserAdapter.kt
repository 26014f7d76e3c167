/*
 * Renders user rows from AttainUserBean data. Each row loads the nested f_userinfo avatar through
 * GlideUtils into a rounded image, shows the nickname, and shows a summary line built from
 * attention_num and like_num.
 */
package miderex.app.ui.adapter

import android.content.Context
import miderex.app.R
import miderex.app.data.bean.AttainUserBean
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import android.widget.TextView

class AttainUserAdapter(var context: Context, layoutId: Int, mData: ArrayList<AttainUserBean>)
    : BaseQuickAdapter<AttainUserBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: AttainUserBean?) {
        if (item != null && helper != null) {
            val avatar = item.f_userinfo.avatar
            val itemView = helper.itemView
            GlideUtils.loadNormalImage(context, avatar, itemView.findViewById<RoundAngleImageView>(R.id.head_img))
            itemView.findViewById<TextView>(R.id.nickname).text = item.f_userinfo.user_nicename
            // attention_num appears under the fans label. For example, 12 and 5 give "12 粉丝 5 被赞
            // ", with a trailing space.
            itemView.findViewById<TextView>(R.id.info).text = "${item.f_userinfo.attention_num} 粉丝 ${item.f_userinfo.like_num} 被赞 "
            // Only the selfMsg view is a click target, and its taps are reported through the
            // adapter's item-child click listener.
            helper.addOnClickListener(itemView.findViewById<TextView>(R.id.selfMsg).id)


        }
    }

    fun setData(mData: ArrayList<AttainUserBean>) {
        this.mData = mData
    }
}
