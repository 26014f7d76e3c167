/*
 * Fills one comment row per item with avatar, nickname, a like icon chosen by the like flag, the
 * like count, text, date and a preview of the first reply. The report icon is always hidden. Five
 * child views are registered as click targets, so the host screen handles likes, replies, avatar
 * taps and loading more.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.CigarCommentDataBean
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CigarCommentAdapter(var context: Context, layoutId: Int, mData: ArrayList<CigarCommentDataBean>) :
    BaseQuickAdapter<CigarCommentDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: CigarCommentDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.userInfo.avatar, helper.itemView.findViewById(R.id.item_head_img))
        helper.itemView.findViewById<TextView>(R.id.item_nickname).text = item.userInfo.user_nicename
        var drawable: Drawable
        // Zero selects the unselected icon; any other value selects the highlighted one.
        if (item.isLike == 0)
            drawable = context.resources.getDrawable(R.drawable.xj_article_comment_good_nor)
        else
            drawable = context.resources.getDrawable(R.drawable.xj_article_comment_good_sel)
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // natural size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
        helper.itemView.findViewById<TextView>(R.id.likeCount).setCompoundDrawables(drawable, null, null, null)
        helper.itemView.findViewById<TextView>(R.id.likeCount).text = item.like_num
        helper.itemView.findViewById<TextView>(R.id.content).text = item.content
        // Keeps the text before the first space ("a b" shows "a", and text with no space stays
        // whole), then appends a fixed reply label.
        helper.itemView.findViewById<TextView>(R.id.item_info).text = item.createtime.split(" ")[0] + "   回复"
        // Only the first reply is previewed; with none the section is hidden, which also clears a
        // recycled row that showed one.
        if (item.children.size > 0) {
            helper.itemView.findViewById<RelativeLayout>(R.id.re_rl).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.reNickname).text = item.children[0].auth_info?.user_nicename
            helper.itemView.findViewById<TextView>(R.id.reContent).text = "：" + item.children[0].content
        } else {
            helper.itemView.findViewById<RelativeLayout>(R.id.re_rl).visibility = View.GONE
        }
        helper.itemView.findViewById<ImageView>(R.id.jubao).visibility = View.INVISIBLE
        // Click listeners, in order: like count, reply info, report icon, avatar, load more
        helper.addOnClickListener(
            helper.addOnClickListener(
                helper.addOnClickListener(
                    helper.addOnClickListener(helper.addOnClickListener(
                        helper.itemView.findViewById<TextView>(R.id.likeCount).id).itemView.findViewById<TextView>(R.id.item_info).id).
                        itemView.findViewById<ImageView>(R.id.jubao).id).itemView.findViewById<RoundAngleImageView>(R.id.item_head_img).id)
                .itemView.findViewById<TextView>(R.id.loadMore).id
        )
    }

    fun setData(mData: ArrayList<CigarCommentDataBean>) {
        this.mData = mData
    }
}
