/*
 * Binds a list of ListData rows to RecyclerView items through BaseMultiItemQuickAdapter, with all
 * four item types using one layout. Each bind first copies fields from an attached ArticleBean
 * onto the row, then fills the views by type: type 3 becomes a picture post with a badge, author,
 * photos, counts, like state and an optional selection box, and type 0 becomes an advert. The
 * constructor flags isShow and isDelete decide whether the badge and the selection boxes appear.
 * Clicks on the comment, like, share and select views are registered per child id, so the owner's
 * item-child click listener handles them.
 */
package miderex.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import miderex.app.R
import miderex.app.data.bean.ArticleBean
import miderex.app.data.bean.ListData
import miderex.app.utils.GlideUtils
import miderex.app.utils.ScreenUtils

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_new_showpic.view.*

import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.setTextColorResource

/**
 * isDelete is a public var, so a caller can switch selection mode on or off and then refresh the
 * list to show or hide every selection box.
 */
class MainPicAdapter(
    var context: Context, mData: ArrayList<ListData>, private var isShow: Boolean = true,
    private var questionShow: Boolean = false, var isDelete: Boolean = false
) : BaseMultiItemQuickAdapter<ListData, BaseViewHolder>(mData) {

    /**
     * Every type maps to the same layout, so the type only chooses which branch of convert fills
     * the views; types 1 and 2 fall into the empty else branch and keep whatever the layout shows.
     */
    init {
        addItemType(1, R.layout.item_new_showpic)
        addItemType(2, R.layout.item_new_showpic)
        addItemType(3, R.layout.item_new_showpic)
        addItemType(0, R.layout.item_new_showpic)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: ListData?) {
        // The library passes nullable arguments, so a missing row or holder skips binding instead
        // of throwing.
        if (null == item) return
        if (null == helper) {
            return
        }

        if (item.article != null) {
            // This changes the list element itself, so later binds and click handlers read the
            // article's values; istop, isbest, isLike and isSelect are not copied and keep the
            // row's own values.
            beanToBean(item, item.article!!)
        }
        when (helper.itemViewType) {
            3 -> {
                //图片展示说说的操作
                //设置标题
                helper.itemView.pic_content.text = item.post_title
                //置顶标识
                if (isShow) {
                    // The badge is set visible again here because a recycled holder may still
                    // carry GONE from an earlier row.
                    helper.itemView.new_art_icon.visibility = View.VISIBLE
                    // Branch order sets the priority: a row with both istop and isbest equal to
                    // "1" shows only the pinned badge, and only the exact string "1" counts as
                    // true.
                    when {
                        item.istop == "1" -> {
                            //是否置顶
                            helper.itemView.new_art_icon.text = "置顶"
                            helper.itemView.new_art_icon.setTextColorResource(R.color.text_blue)
                            helper.itemView.new_art_icon.setBackgroundResource(R.drawable.shape_white_blue)
                        }
                        item.isofficial == "1" -> {
                            //是否官方
                            helper.itemView.new_art_icon.text = "官方"
                            helper.itemView.new_art_icon.setTextColorResource(R.color.text_blue)
                            helper.itemView.new_art_icon.setBackgroundResource(R.drawable.shape_white_blue)
                        }
                        item.isbest == "1" -> {
                            //是否推荐
                            helper.itemView.new_art_icon.text = "推荐"
                            helper.itemView.new_art_icon.setTextColorResource(R.color.text_blue)
                            helper.itemView.new_art_icon.setBackgroundResource(R.drawable.shape_white_blue)
                        }
                        else -> helper.itemView.new_art_icon.visibility = View.GONE
                    }
                } else {
                    helper.itemView.new_art_icon.visibility = View.GONE
                }
                //显示用户头像
                GlideUtils.loadNormalImage(
                    context,
                    item.author_info.avatar,
                    helper.itemView.pic_author
                )
                helper.itemView.pic_userName.text = item.author_info.user_nicename
                //显示发布时间
                helper.itemView.pic_time.text = item.post_date.split(" ")[0]
                //照片列表 -根据 photo_size 字段判断显示单张还是多张图片
                if (item.photo_size == 1) {
                    // photo_size, not the list length, picks the layout, so photo must hold at
                    // least min(photo_size, 3) entries for the indexing below.
                    helper.itemView.pic_image2.visibility = View.GONE
                    helper.itemView.pic_image.visibility = View.VISIBLE
                    GlideUtils.loadNormalImage(
                        context,
                        item.photo[0].url,
                        helper.itemView.pic_image
                    )
                } else if (item.photo_size > 1) {
                    helper.itemView.pic_image.visibility = View.GONE
                    helper.itemView.pic_image2.visibility = View.VISIBLE
                    // Three or more photos fill all three grid cells and any extras are not shown;
                    // exactly two fill the first two cells.
                    if (item.photo_size >= 3) {
                        GlideUtils.loadNormalImage(
                            context,
                            item.photo[0].url,
                            helper.itemView.pic_img1
                        )
                        GlideUtils.loadNormalImage(
                            context,
                            item.photo[1].url,
                            helper.itemView.pic_img2
                        )
                        GlideUtils.loadNormalImage(
                            context,
                            item.photo[2].url,
                            helper.itemView.pic_img3
                        )
                        helper.itemView.pic_img3.visibility = View.VISIBLE
                    } else {
                        GlideUtils.loadNormalImage(
                            context,
                            item.photo[0].url,
                            helper.itemView.pic_img1
                        )
                        GlideUtils.loadNormalImage(
                            context,
                            item.photo[1].url,
                            helper.itemView.pic_img2
                        )
                        // INVISIBLE rather than GONE keeps the third cell's space, so two photos
                        // keep the same cell widths as three.
                        helper.itemView.pic_img3.visibility = View.INVISIBLE
                    }
                } else {
                    // A photo_size of zero or less hides both the single image and the grid.
                    helper.itemView.pic_image.visibility = View.GONE
                    helper.itemView.pic_image2.visibility = View.GONE
                }
                //显示评论数、点赞数及图片
                helper.itemView.picCommentCount.text = item.comment_count
                helper.itemView.picGoodCount.text = item.post_like
                // Only 0 shows the unliked icon; any other value shows the liked icon.
                if (item.isLike == 0) {//0是未点赞
                    helper.itemView.findViewById<ImageView>(R.id.picIsGood)
                        .setImageResource(R.drawable.icon_pic_like_unselect)
                } else {
                    helper.itemView.findViewById<ImageView>(R.id.picIsGood)
                        .setImageResource(R.drawable.icon_pic_like_selected)
                }
                //是否开启了删除，显示所有已显示的选择框
                if (isDelete) {
                    helper.itemView.pic_mSelect.visibility = View.VISIBLE
                    // The checkbox image follows the row's isSelect flag, which is expected to be
                    // toggled elsewhere through the pic_mSelect click.
                    if (item.isSelect) {
                        helper.itemView.findViewById<ImageView>(R.id.pic_mSelect)
                            .setImageResource(R.drawable.my_article_list_select_sel)
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.pic_mSelect)
                            .setImageResource(R.drawable.my_article_list_select_nor)
                    }
                } else {
                    helper.itemView.pic_mSelect.visibility = View.GONE
                }

                //添加点击事件
                helper.addOnClickListener(helper.itemView.btnComment.id)    //评论
                helper.addOnClickListener(helper.itemView.btnGood.id)    //点赞
                helper.addOnClickListener(helper.itemView.btnShare.id)    //分享
                // pic_mSelect is registered even when it is GONE; a hidden view gets no taps, so
                // no select click arrives outside selection mode.
                helper.addOnClickListener(helper.itemView.pic_mSelect.id)    //选择
            }
            // An advert needs at least one photo. Its image is sized to the full screen width, and
            // the height comes from the width minus 10dp, scaled by 13/23 with integer division.
            // For example, 1080px wide at density 3 gives (1080 - 30) / 23 = 45, and 45 * 13 =
            // 585.
            0 -> {
                //显示广告
                GlideUtils.loadThumbnailImage(
                    context,
                    item.photo[0].url,
                    helper.itemView.adv_image,
                    ScreenUtils.getScreenWidth(context),
                    (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 10f)) / 23 * 13
                )
                helper.itemView.adv_title.text = item.post_title
                helper.itemView.adv_desc.text = item.post_excerpt
                // Adverts always show a fixed blue badge and do not look at isShow or the row's
                // top, official or recommended flags.
                helper.itemView.adv_icon.text = "广告"
                helper.itemView.adv_icon.setTextColorResource(R.color.text_blue)
                helper.itemView.adv_icon.setBackgroundResource(R.drawable.shape_white_blue)
            }
            else -> {
                //其他类型不处理
            }
        }
    }

    fun setData(mData: ArrayList<ListData>){
        // This only swaps the backing list reference and triggers no redraw, so the caller must
        // notify the adapter afterwards.
        this.mData = mData
    }


    /**
     * Copies nine fields from the article onto the row; photo and author_info are assigned by
     * reference, so the row and the article share those objects. Running it again on a rebind
     * gives the same result.
     */
    private fun beanToBean(item: ListData, article: ArticleBean) {
        item.post_title = article.post_title
        item.photo_size = article.photo_size
        item.photo = article.photo
        item.post_excerpt = article.post_excerpt
        item.author_info = article.author_info
        item.post_like = article.post_like
        item.comment_count = article.comment_count
        item.post_date = article.post_date
        item.isofficial = article.isofficial
    }
}
