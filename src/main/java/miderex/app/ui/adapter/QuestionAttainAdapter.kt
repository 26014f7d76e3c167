/*
 * Binds each QuestionData to a list row: convert fills the title, either the first photo or the
 * excerpt, the author avatar, the name with a date, and the like and comment counts. It also
 * registers the two action views for the adapter's child-click listener. The isShow flag shows or
 * hides the button row for all rows, and setData swaps the list that convert reads from.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.QuestionData
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QuestionAttainAdapter(
  var context: Context,
  layoutId: Int,
  mData: ArrayList<QuestionData>,
  var isShow: Boolean = false
) : BaseQuickAdapter<QuestionData, BaseViewHolder>(layoutId, mData) {

  override fun convert(holder: BaseViewHolder?, item: QuestionData?) {
    if (item != null && holder != null) {
      holder.itemView.findViewById<TextView>(R.id.title).text = item.article.post_title
      // With a photo, the image view shows the first entry and the excerpt is cleared. Without a
      // photo, the image is set to INVISIBLE, so it keeps its space. Both branches set both views
      // so that a recycled row never keeps the previous item's image or text.
      if (item.article.photo_size > 0) {
        holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        GlideUtils.loadNormalImage(context, item.article.photo[0].url, holder.itemView.findViewById<ImageView>(R.id.image))
        holder.itemView.findViewById<TextView>(R.id.content).text = ""
      } else {
        holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.INVISIBLE
        holder.itemView.findViewById<TextView>(R.id.content).text = item.article.post_excerpt
      }
      GlideUtils.loadNormalImage(context, item.article.author_info.avatar, holder.itemView.findViewById<RoundAngleImageView>(R.id.author))
      // Keeps only the text of post_date before its first space; a value without a space is used
      // whole.
      holder.itemView.findViewById<TextView>(R.id.userName).text =
          item.article.author_info.user_nicename + " " + item.article.post_date.split(" ")[0]
      holder.itemView.findViewById<TextView>(R.id.likeCount).text = item.article.post_like
      holder.itemView.findViewById<TextView>(R.id.commentCount).text = item.comment_count
      holder.itemView.findViewById<TextView>(R.id.icon).visibility = View.GONE
      // One adapter-wide flag, applied again on every bind.
      if (isShow) {
        holder.itemView.findViewById<LinearLayout>(R.id.button_ll).visibility = View.VISIBLE
      } else {
        holder.itemView.findViewById<LinearLayout>(R.id.button_ll).visibility = View.GONE
      }
      holder.addOnClickListener(holder.itemView.findViewById<TextView>(R.id.myAttain).id)
      holder.addOnClickListener(holder.itemView.findViewById<TextView>(R.id.myReplay).id)
    }
  }

  fun setData(mData: ArrayList<QuestionData>) {
    this.mData = mData
  }
}
