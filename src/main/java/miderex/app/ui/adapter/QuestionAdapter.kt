/*
 * Binds QuestionListDataBean rows into a RecyclerView: convert fills each row's avatar, nickname,
 * like count with a liked or unliked icon, content and date. It shows the confirm button only when
 * the current user is author_id and hasBest is false. Clicks on the like count, date, report icon,
 * avatar and confirm button reach the host through BaseQuickAdapter's item-child click callback.
 * author_id and hasBest are fixed per adapter, so the button shows on all rows or on none.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.bean.QuestionListDataBean
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QuestionAdapter(var context: Context, layoutId: Int, mData: ArrayList<QuestionListDataBean>,var author_id: String,var hasBest: Boolean = false) :
    BaseQuickAdapter<QuestionListDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: QuestionListDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.userinfo.avatar, helper.itemView.findViewById(R.id.item_head_img))
        helper.itemView.findViewById<TextView>(R.id.item_nickname).text = item.userinfo.user_nicename
        // An isLike of 0 picks the unselected icon; any other value picks the selected one.
        val icon =
            if (item.isLike == 0) context.resources.getDrawable(R.drawable.xj_article_comment_good_nor) else context.resources.getDrawable(
                R.drawable.xj_article_comment_good_sel
            )
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // natural size here.
        icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
        helper.itemView.findViewById<TextView>(R.id.likeCount).setCompoundDrawables(icon, null, null, null)
        helper.itemView.findViewById<TextView>(R.id.likeCount).text = item.likes
        helper.itemView.findViewById<TextView>(R.id.content).text = item.ctn

        // Keeps only the text before the first space, so "A B" becomes "A" followed by two spaces;
        // with no space the whole string is kept.
        helper.itemView.findViewById<TextView>(R.id.item_info).text = item.create_date.split(" ")[0] + "  "
        if (author_id == BasePreference.uid && !hasBest) {//是自己的帖子
                helper.itemView.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.confirm).text = "采纳"
                helper.addOnClickListener(helper.itemView.findViewById<TextView>(R.id.confirm).id)

        } else {
            helper.itemView.findViewById<TextView>(R.id.confirm).visibility = View.INVISIBLE
            helper.itemView.findViewById<TextView>(R.id.confirm).text = ""
        }

        helper.addOnClickListener(helper.itemView.findViewById<TextView>(R.id.likeCount).id)
            .addOnClickListener(helper.itemView.findViewById<TextView>(R.id.item_info).id)
            .addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.jubao).id)
            .addOnClickListener(helper.itemView.findViewById<RoundAngleImageView>(R.id.item_head_img).id)


    }

    fun setData(mData: ArrayList<QuestionListDataBean>) {
        this.mData = mData
    }
}
