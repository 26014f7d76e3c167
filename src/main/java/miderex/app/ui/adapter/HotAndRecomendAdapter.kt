/*
 * Renders ListData posts in the item_question layout for every item type. Before binding, an item
 * that carries a nested article has that article's display fields copied onto it, so the binding
 * code reads only ListData fields. Each row shows the title, then either the first photo or a
 * one-line excerpt. It also shows the author avatar, the author name followed by the first word of
 * the post date, and the like and comment counts. The button row is always hidden.
 */
package miderex.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.ArticleBean
import miderex.app.data.bean.ListData
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HotAndRecomendAdapter(context: Context, mData: ArrayList<ListData>,isShow:Boolean=true,questionShow:Boolean=false,isDelete:Boolean=false): BaseMultiItemQuickAdapter<ListData, BaseViewHolder>(mData) {

    private var  isShow=false
    private var  questionShow=false
    var context=context
    var isDelete=false

    init {
        this.isShow=isShow
        this.questionShow=questionShow
        this.isDelete=isDelete
        // Types 0 to 3 share one layout, so convert binds them all the same way.
        addItemType(1, R.layout.item_question)
        addItemType(2, R.layout.item_question)
        addItemType(3, R.layout.item_question)
        addItemType(0, R.layout.item_question)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: ListData?) {
        if (item== null||helper==null){
            return
        }
        // The copy mutates the list item in place, so the item keeps the article's values for
        // later binds.
        item.article?.let { beanToBean(item, it) }
        when(helper.itemViewType){
            0,1,2,3->{
                helper.itemView.findViewById<TextView>(R.id.title).text=item.post_title
                // With a photo, the first photo's url fills the image and the excerpt is cleared.
                // Otherwise the image and icon are hidden and the excerpt is shown with its
                // newlines removed.
                if (item.photo_size > 0) {
                    helper.itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    helper.itemView.findViewById<TextView>(R.id.icon).visibility = View.VISIBLE
                    // This relies on photo_size > 0 meaning photo holds at least one entry.
                    var url = item.photo[0].url
                    GlideUtils.loadNormalImage(
                        context,
                        url,
                        helper.itemView.findViewById<ImageView>(R.id.image)
                    )
                    helper.itemView.findViewById<TextView>(R.id.content).text = ""
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
                    helper.itemView.findViewById<TextView>(R.id.icon).visibility = View.GONE
                    helper.itemView.findViewById<TextView>(R.id.content).text =
                        item.post_excerpt.replace("\n", "")
                }
                val url=item.author_info.avatar
                GlideUtils.loadNormalImage(
                    context,
                    url,
                    helper.itemView.findViewById<RoundAngleImageView>(R.id.author)
                )
                // Only the text before the first space of post_date is kept; a post_date of "day
                // time" gives "name day".
                helper.itemView.findViewById<TextView>(R.id.userName).text =
                    item.author_info.user_nicename + " " + item.post_date.split(" ")[0]
                helper.itemView.findViewById<TextView>(R.id.likeCount).text = item.post_like
                helper.itemView.findViewById<TextView>(R.id.commentCount).text = item.comment_count

                // Hidden for every item type handled here.
                helper.itemView.findViewById<LinearLayout>(R.id.button_ll).visibility=View.GONE
            }
        }
    }
    /**
     * Only replaces the list reference; the caller must notify the adapter for rows to redraw.
     */
    fun setData(mData:ArrayList<ListData>){
        this.mData=mData
    }
    /**
     * Only stores the flag; no rows are refreshed.
     */
    fun setIsDelete(t:Boolean){
        this.isDelete=t
    }
    /**
     * Overwrites these nine fields of the list item with the article's values. Any field not
     * listed keeps its previous value.
     */
    private fun beanToBean(bean: ListData, article: ArticleBean) {
        bean.post_title = article.post_title
        bean.photo_size = article.photo_size
        bean.photo = article.photo
        bean.post_excerpt = article.post_excerpt
        bean.author_info = article.author_info
        bean.post_like = article.post_like
        bean.comment_count = article.comment_count
        bean.post_date = article.post_date
        bean.isofficial = article.isofficial
    }
}
