/*
 * Binds a list of ListData into one of four row layouts, chosen by the view type the base adapter
 * reports for each item: question, article, picture post or advert. convert first copies fields
 * from an attached ArticleBean into the row's ListData, then fills the matching layout. The
 * question, article and picture branches share two rules. A badge is gated by isShow, and a
 * selection mark is gated by isDelete. Clickable children are registered with the base adapter so
 * the host can react to them by view id. The setters only change state; rows show it when they are
 * next bound.
 */
package miderex.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import miderex.app.R
import miderex.app.data.bean.ArticleBean
import miderex.app.data.bean.ListData
import miderex.app.utils.GlideUtils
import miderex.app.utils.ScreenUtils

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.item_adv.view.*
import kotlinx.android.synthetic.main.item_article.view.*
import kotlinx.android.synthetic.main.item_new_showpic.view.*
import kotlinx.android.synthetic.main.item_question.view.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

/**
 * isShow gates the badge on the question, article and picture rows, and questionShow gates the
 * question row's button bar. isDelete switches those three row types into selection mode. All
 * three are read on every bind, not cached.
 */
class MainAdapter(context: Context,
                  mData: ArrayList<ListData>,
                  private val isShow: Boolean = true,
                  private val questionShow:Boolean = false,
                  var isDelete:Boolean = false) : BaseMultiItemQuickAdapter<ListData, BaseViewHolder>(mData) {

    /**
     * Held for Glide image loads and for the screen-size maths in the advert branch.
     */
    var context:Context = context
    /**
     * Each type number registered here needs a matching branch in convert's when. A type with a
     * layout but no branch would inflate and then be left unfilled, because the when has no else.
     */
    init {
        // item types: 1 question, 2 article, 3 picture post, 0 advert
        addItemType(1, R.layout.item_question)
        addItemType(2, R.layout.item_article)
        addItemType(3, R.layout.item_new_showpic)
        addItemType(0, R.layout.item_adv)
    }

    /**
     * Suppresses the lint warning for the concatenated name-plus-date text set in the question and
     * article branches.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: ListData?) {
        // After this guard both parameters are smart-cast to non-null, so the later !! and ?. on
        // item never fire.
        if (item == null||helper ==null){
            return
        }
        // Values from the nested article override the list item's own fields in place. For
        // example, a ListData titled "a" with an article titled "b" shows "b". Fields beanToBean
        // does not copy, such as istop, isbest, isCollect, isLike and isSelect, keep the
        // ListData's own values.
        if (item.article!=null){
            beanToBean(item,item.article)
        }
        when (helper.itemViewType) {
            1 -> {
                helper.itemView.title.text = item!!.post_title
                // Index 0 is read whenever photo_size is positive, so photo must hold at least
                // photo_size entries. The excerpt is blanked when an image is shown, so a question
                // row shows either an image or text.
                if (item!!.photo_size > 0) {
                    helper.itemView.image.visibility = View.VISIBLE
                    GlideUtils.loadNormalImage(context, item!!.photo.get(0).url, helper.itemView.image)
                    helper.itemView.content.text = ""
                } else {
                    // INVISIBLE rather than GONE keeps the image's space, so rows with and without
                    // pictures keep the same layout.
                    helper.itemView.image.visibility = View.INVISIBLE
                    helper.itemView.content.text = item!!.post_excerpt.replace("\n","")
                }
                GlideUtils.loadNormalImage(context, item!!.author_info.avatar, helper.itemView.author)
                // Only the part of post_date before the first space is shown. A value with no
                // space is shown whole.
                helper.itemView.userName.text = item!!.author_info.user_nicename + " " + item!!.post_date.split(" ").get(0)
                helper.itemView.likeCount.text = item!!.post_like
                helper.itemView.commentCount.text = item!!.comment_count
                 // Badge priority is top, then official, then best. An item with both istop and
                 // isbest equal to "1" shows the top label. Visibility is reset to VISIBLE first,
                 // because a recycled view may still be GONE from an earlier row.
                 if(isShow){
                    helper.itemView.icon.visibility = View.VISIBLE
                    if (item.istop == "1") {
                        helper.itemView.icon.text = "置顶"
                        helper.itemView.icon.textColorResource = R.color.text_blue
                        helper.itemView.icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isofficial == "1") {
                        helper.itemView.icon.text = "官方"
                        helper.itemView.icon.textColorResource = R.color.text_blue
                        helper.itemView.icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isbest == "1") {
                        helper.itemView.icon.text = "推荐"
                        helper.itemView.icon.textColorResource = R.color.text_blue
                        helper.itemView.icon.backgroundResource = R.drawable.shape_white_blue
                    }else{
                        helper.itemView.icon.visibility = View.GONE
                    }
                }else{
                    helper.itemView.icon.visibility = View.GONE
                }
                // Every branch sets visibility explicitly on both paths, so a recycled row never
                // keeps the previous item's state.
                if (questionShow){
                    helper.itemView.button_ll.visibility = View.VISIBLE
                }else{
                    helper.itemView.button_ll.visibility = View.GONE
                }
                // Only the value 1 counts as followed; 0 or any other value shows the follow
                // prompt.
                if(item.isCollect == 1){
                    helper.itemView.myAttain.text = "已关注"
                }else{
                    helper.itemView.myAttain.text = "关注问题"
                }
                // In selection mode the mark shows the item's isSelect state. The host toggles
                // isSelect through the mSelect child click registered below.
                if (isDelete){
                    helper.itemView.mSelect.visibility = View.VISIBLE
                    if (item.isSelect) {
                        helper.itemView.mSelect.setImageResource(R.drawable.my_article_list_select_sel)
                    } else {
                        helper.itemView.mSelect.setImageResource(R.drawable.my_article_list_select_nor)
                    }
                }else{
                    helper.itemView.mSelect.visibility = View.GONE
                }
                // Registers these view ids with the base adapter. Taps on them reach the host's
                // child-click listener instead of the row's own click.
                helper.addOnClickListener(helper.itemView.myAttain.id)
                        .addOnClickListener(helper.itemView.myReplay.id)
                        .addOnClickListener(helper.itemView.mSelect.id)
            }
            2 -> {
                helper.itemView.art_title.text = item!!.post_title
                helper.itemView.art_content.text = item!!.post_excerpt.replace("\n","")
                // Reset to VISIBLE on every bind because the no-photo case below hides it, and
                // recycled rows would otherwise stay hidden.
                helper.itemView.art_ll.visibility = View.VISIBLE
                // Shows up to three thumbnails. A photo_size of 5 loads the first three. A
                // photo_size of 2 loads two and leaves the third slot INVISIBLE so the others keep
                // their width. A photo_size of 1 loads one. A photo_size of 0 hides the whole
                // strip.
                if (item!!.photo_size > 2) {
                    GlideUtils.loadNormalImage(context, item!!.photo.get(0).url, helper.itemView.art_image1)
                    GlideUtils.loadNormalImage(context, item!!.photo.get(1).url, helper.itemView.art_image2)
                    GlideUtils.loadNormalImage(context, item!!.photo.get(2).url, helper.itemView.art_image3)
                    helper.itemView.art_image2.visibility = View.VISIBLE
                    helper.itemView.art_image3.visibility = View.VISIBLE
                } else if (item!!.photo_size > 1) {
                    GlideUtils.loadNormalImage(context, item!!.photo.get(0).url, helper.itemView.art_image1)
                    GlideUtils.loadNormalImage(context, item!!.photo.get(1).url, helper.itemView.art_image2)
                    helper.itemView.art_image2.visibility = View.VISIBLE
                    helper.itemView.art_image3.visibility = View.INVISIBLE
                } else if (item!!.photo_size > 0) {
                    GlideUtils.loadNormalImage(context, item!!.photo.get(0).url, helper.itemView.art_image1)
                    helper.itemView.art_image2.visibility = View.INVISIBLE
                    helper.itemView.art_image3.visibility = View.INVISIBLE
                } else {
                    helper.itemView.art_ll.visibility = View.GONE
                }
                GlideUtils.loadNormalImage(context, item!!.author_info.avatar, helper.itemView.art_author)
                helper.itemView.art_userName.text = item!!.author_info.user_nicename + " " + item!!.post_date.split(" ").get(0)
                helper.itemView.art_likeCount.text = item!!.post_like
                helper.itemView.art_commentCount.text = item!!.comment_count
                if(isShow){
                    helper.itemView.art_icon.visibility = View.VISIBLE
                    if (item.istop == "1") {
                        helper.itemView.art_icon.text = "置顶"
                        helper.itemView.art_icon.textColorResource = R.color.text_blue
                        helper.itemView.art_icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isofficial == "1") {
                        helper.itemView.art_icon.text = "官方"
                        helper.itemView.art_icon.textColorResource = R.color.text_blue
                        helper.itemView.art_icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isbest == "1") {
                        helper.itemView.art_icon.text = "推荐"
                        helper.itemView.art_icon.textColorResource = R.color.text_blue
                        helper.itemView.art_icon.backgroundResource = R.drawable.shape_white_blue
                    }else{
                        helper.itemView.art_icon.visibility = View.GONE
                    }
                }else{
                    helper.itemView.art_icon.visibility = View.GONE
                }
                if (isDelete){
                    helper.itemView.post_mSelect.visibility = View.VISIBLE
                    if (item.isSelect) {
                        helper.itemView.post_mSelect.setImageResource(R.drawable.my_article_list_select_sel)
                    } else {
                        helper.itemView.post_mSelect.setImageResource(R.drawable.my_article_list_select_nor)
                    }
                }else{
                    helper.itemView.post_mSelect.visibility = View.GONE
                }
                // Article rows register only the selection mark. Other taps fall through to the
                // row click.
                helper.addOnClickListener(helper.itemView.post_mSelect.id)
            }
            3 -> {
                helper.itemView.pic_content.text = item?.post_title
                if (isShow) {
                    helper.itemView.new_art_icon.visibility = View.VISIBLE
                    if (item.istop == "1") {
                        helper.itemView.new_art_icon.text = "置顶"
                        helper.itemView.new_art_icon.textColorResource = R.color.text_blue
                        helper.itemView.new_art_icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isofficial == "1") {
                        helper.itemView.new_art_icon.text = "官方"
                        helper.itemView.new_art_icon.textColorResource = R.color.text_blue
                        helper.itemView.new_art_icon.backgroundResource = R.drawable.shape_white_blue
                    } else if (item.isbest == "1") {
                        helper.itemView.new_art_icon.text = "推荐"
                        helper.itemView.new_art_icon.textColorResource = R.color.text_blue
                        helper.itemView.new_art_icon.backgroundResource = R.drawable.shape_white_blue
                    } else {
                        helper.itemView.new_art_icon.visibility = View.GONE
                    }
                } else {
                    helper.itemView.new_art_icon.visibility = View.GONE
                }

                GlideUtils.loadNormalImage(context, item?.author_info!!.avatar, helper.itemView.pic_author)
                helper.itemView.pic_userName.text = item.author_info.user_nicename
                helper.itemView.pic_time.text = item.post_date.split(" ").get(0)
                // Exactly one photo uses the single large image view. Two or more switch to the
                // grid, which hides pic_image and loads two or three cells. Zero hides both.
                if (item.photo_size == 1) {
                    helper.itemView.pic_image2.visibility = View.GONE
                    helper.itemView.pic_image.visibility = View.VISIBLE
                    GlideUtils.loadNormalImage(context, item.photo.get(0).url, helper.itemView.pic_image)
                } else if (item.photo_size > 1) {
                    helper.itemView.pic_image.visibility = View.GONE
                    helper.itemView.pic_image2.visibility = View.VISIBLE
                    // Three or more photos fill all three cells; extra photos are not shown.
                    if (item.photo_size >= 3) {
                        GlideUtils.loadNormalImage(context, item.photo.get(0).url, helper.itemView.pic_img1)
                        GlideUtils.loadNormalImage(context, item.photo.get(1).url, helper.itemView.pic_img2)
                        GlideUtils.loadNormalImage(context, item.photo.get(2).url, helper.itemView.pic_img3)
                        helper.itemView.pic_img3.visibility = View.VISIBLE
                    } else {
                        GlideUtils.loadNormalImage(context, item.photo.get(0).url, helper.itemView.pic_img1)
                        GlideUtils.loadNormalImage(context, item.photo.get(1).url, helper.itemView.pic_img2)
                        helper.itemView.pic_img3.visibility = View.INVISIBLE
                    }
                } else {
                    helper.itemView.pic_image.visibility = View.GONE
                    helper.itemView.pic_image2.visibility = View.GONE
                }

                helper.itemView.picCommentCount.text = item.comment_count
                helper.itemView.picGoodCount.text = item.post_like
                // Only 0 shows the unliked icon; any other value shows the liked icon.
                if (item.isLike == 0) {
                    helper.itemView.picIsGood.setImageResource(R.drawable.icon_pic_like_unselect)
                } else {
                    helper.itemView.picIsGood.setImageResource(R.drawable.icon_pic_like_selected)
                }
                // Same selection rule as the question and article rows, applied to this layout's
                // own mark.
                if (isDelete) {
                    helper.itemView.pic_mSelect.visibility = View.VISIBLE
                    if (item.isSelect) {
                        helper.itemView.pic_mSelect.setImageResource(R.drawable.my_article_list_select_sel)
                    } else {
                        helper.itemView.pic_mSelect.setImageResource(R.drawable.my_article_list_select_nor)
                    }
                } else {
                    helper.itemView.pic_mSelect.visibility = View.GONE
                }
                // Comment, like, share and selection taps all go to the host's child-click
                // listener by id.
                helper.addOnClickListener(helper.itemView.btnComment.id)
                        .addOnClickListener(helper.itemView.btnGood.id)
                        .addOnClickListener(helper.itemView.btnShare.id)
                        .addOnClickListener(helper.itemView.pic_mSelect.id)
            }
            0 -> {
                // The height is (screen width minus 10dp in pixels) / 23 * 13, a 23:13 ratio
                // computed in integer arithmetic. The division happens before the multiply. For
                // example, a width of 1080 with dip2px returning 30 gives 1050 / 23 = 45, then 45
                // * 13 = 585. The width passed is the full screen width, not the reduced one.
                GlideUtils.loadThumbnailImage(context, item.photo.get(0).url, helper.itemView.adv_image,
                        ScreenUtils.getScreenWidth(context), (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 10f)) / 23 * 13)
                helper.itemView.adv_title.text = item.post_title
                helper.itemView.adv_desc.text = item.post_excerpt
                // Advert rows always show the fixed advert label. They ignore isShow and the top,
                // official and best flags.
                helper.itemView.adv_icon.text = "广告"
                helper.itemView.adv_icon.textColorResource = R.color.text_blue
                helper.itemView.adv_icon.backgroundResource = R.drawable.shape_white_blue
            }
        }
    }

    /**
     * Replaces the base adapter's list reference without notifying it. Rows already on screen
     * change only when they are rebound.
     */
    fun setData(mData: ArrayList<ListData>) {
        this.mData = mData
    }
    /**
     * Does the same as assigning the public isDelete. Visible rows pick up the change only when
     * they are next bound.
     */
    fun setIsDelete(t:Boolean){
        isDelete = t
    }

    /**
     * Copies nine fields from the article onto the list item. photo and author_info are assigned
     * by reference, so both objects then point at the same list and author. istop and isbest are
     * not copied, so the top and best badges come from the ListData while the official badge comes
     * from the article.
     */
    private fun beanToBean(item: ListData, article:ArticleBean) {
        item.post_title = article.post_title
        item.photo_size = article.photo_size
        item.photo=article.photo
        item.post_excerpt = article.post_excerpt
        item.author_info = article.author_info
        item.post_like = article.post_like
        item.comment_count = article.comment_count
        item.post_date = article.post_date
        item.isofficial = article.isofficial
    }

}
