/*
 * Binds comment or answer rows from a list of AnswerData into a BaseQuickAdapter list. For each
 * row, convert picks the poster from auth_info or userInfo and fills the header. It then sets
 * widget visibility from the constructor flags (type, author_id, hasUserHead, self) and attaches a
 * nested picture grid. Taps on the row's action views reach the screen's item child click
 * listener.
 */
package miderex.app.ui.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.bean.AnswerData
import miderex.app.data.bean.PicBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.utils.GlideUtils
import miderex.app.utils.PicDetailsUtils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hedgehog.ratingbar.RatingBar

/**
 * type selects extra widgets ("answer" enables the confirm button, "cigar" enables the rating),
 * author_id is compared with the logged-in uid, hasUserHead shows the settings icon and reply
 * count, and self swaps the like and reply controls for a delete button.
 */
class CommentAdapter(var context:FragmentActivity, layoutId:Int, mData:ArrayList<AnswerData>, var hasUserHead:Boolean=false,var type:String = "post",
                     var author_id:String = "",var self:Boolean=false):BaseQuickAdapter<AnswerData,BaseViewHolder>(layoutId,mData) {

    /**
     * Only swaps the backing list reference; nothing is notified here, so the caller must refresh
     * the adapter afterwards.
     */
    fun setData(mData:ArrayList<AnswerData>){
        this.mData = mData
    }

    override fun convert(helper: BaseViewHolder?, item: AnswerData?) {
        if(item == null || helper == null) return;
        // auth_info takes priority when present; otherwise userInfo is asserted non-null and its
        // avatar, name and isV flag are used instead.
        if(item.auth_info == null){
            GlideUtils.loadNormalImage(context,item.userInfo!!.avatar,helper.itemView.findViewById(R.id.item_head_img))
            helper.itemView.findViewById<TextView>(R.id.item_nickname).text = item.userInfo.user_nicename
            if(item.userInfo.isV == 1){
                helper.itemView.findViewById<ImageView>(R.id.item_head_sex).visibility = View.VISIBLE
            }else{
                helper.itemView.findViewById<ImageView>(R.id.item_head_sex).visibility = View.GONE
            }
        }else{
            GlideUtils.loadNormalImage(context,item.auth_info!!.avatar,helper.itemView.findViewById(R.id.item_head_img))
            helper.itemView.findViewById<TextView>(R.id.item_nickname).text = item.auth_info?.user_nicename
            if(item.auth_info!!.isV == 1){
                helper.itemView.findViewById<ImageView>(R.id.item_head_sex).visibility = View.VISIBLE
            }else{
                helper.itemView.findViewById<ImageView>(R.id.item_head_sex).visibility = View.GONE
            }
        }
        // Confirm shows only when both conditions hold: this is an answer list and the given
        // author_id equals the stored uid.
        if(type == "answer" && author_id == BasePreference.uid){
            helper.itemView.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
        }else{
            helper.itemView.findViewById<TextView>(R.id.confirm).visibility = View.GONE
        }
        // grade must parse as a float for setStar; for example "4.5" yields 4.5 stars.
        if(type == "cigar" && item.grade!=""){
            helper.itemView.findViewById<RatingBar>(R.id.ratingbar).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.daxing).visibility = View.VISIBLE
            helper.itemView.findViewById<RatingBar>(R.id.ratingbar).setStar(item.grade!!.toFloat())
        }else{
            helper.itemView.findViewById<RatingBar>(R.id.ratingbar).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.daxing).visibility = View.GONE
        }
        if(item.isLike == 0){
            helper.itemView.findViewById<ImageView>(R.id.icon_count).setImageResource(R.drawable.icon_pic_like_unselect)
        }else{
            helper.itemView.findViewById<ImageView>(R.id.icon_count).setImageResource(R.drawable.icon_pic_like_selected)
        }
        helper.itemView.findViewById<TextView>(R.id.likeCount).text = item.like_num
        // This is a string comparison by character, so "3" and "4" take the reply prefix while "2"
        // does not, and atUser is then required to be non-null.
        if(item.layer.compareTo("3") >= 0){
            helper.itemView.findViewById<TextView>(R.id.content).text = "回复"+item.atUser!!.user_nicename+"："+item.content
        }else{
            helper.itemView.findViewById<TextView>(R.id.content).text = item.content
        }
        // Fills createtime from create_date on the item itself, so later rebinds of the same item
        // skip this fallback.
        if(item.createtime == null || item.createtime == ""){
                item.createtime = item.create_date!!
        }
        if(!hasUserHead){
            // Keeps the text before the first space, or the whole string if it has none.
            helper.itemView.findViewById<TextView>(R.id.item_info).text = item.createtime!!.split(" ")[0]
            helper.itemView.findViewById<ImageView>(R.id.item_setting).visibility = View.GONE
        }else{
            helper.itemView.findViewById<TextView>(R.id.item_info).text = item.createtime!!.split(" ")[0]
            helper.itemView.findViewById<ImageView>(R.id.item_setting).visibility = View.VISIBLE
            // Only top-level comments (parentid "0") get the reply count text; other rows keep
            // whatever text the view already holds.
            if(item.parentid == "0"){
                helper.itemView.findViewById<TextView>(R.id.item_replay).text = "查看回复("+item.comment_num+")"
            }
        }
        val list = arrayListOf<PicBean>()
        val picUrls = arrayListOf<String>()
        // only the first three pictures are shown
        for(i in 0 until item.pics!!.size){
            // Caps the grid at three entries; picUrls is filled in step with list so that a tapped
            // position maps to the same URL.
            if(i == 3)break
            list.add(PicBean(i,item.pics!![i].pic_url))
            picUrls.add(item.pics!![i].pic_url)
        }
        val adapter = CreatePicAdapter(mContext, R.layout.item_create_pic, list, false)
        // A null layout manager marks the first bind of this recycled view, so the decoration and
        // grid are set up once and spacing does not stack on rebinding.
        if(helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).layoutManager == null){
            helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).addItemDecoration(VSpacesItemDecoration())
            helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).layoutManager = GridLayoutManager(mContext,3)
            helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).isFocusable = false
            helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).setHasFixedSize(true)
        }else{
            adapter.notifyDataSetChanged()
        }
        // A fresh picture adapter is attached on every bind, replacing the one from the view's
        // previous item.
        helper.itemView.findViewById<RecyclerView>(R.id.picRecycle).adapter = adapter
        // Opens the picture viewer with all shown URLs, starting at the tapped position.
        adapter.setOnItemChildClickListener { _, view, position ->
            PicDetailsUtils.setPicInfo(context, picUrls, position, view)
        }
        // INVISIBLE rather than GONE keeps the hidden controls' space, so the row layout stays the
        // same in both modes.
        if(self){
            helper.itemView.findViewById<TextView>(R.id.mDeleteTxt).visibility = View.VISIBLE
            helper.itemView.findViewById<ImageView>(R.id.icon_count).visibility = View.INVISIBLE
            helper.itemView.findViewById<TextView>(R.id.likeCount).visibility = View.INVISIBLE
            helper.itemView.findViewById<ImageView>(R.id.replay).visibility = View.INVISIBLE
        }else{
            helper.itemView.findViewById<TextView>(R.id.mDeleteTxt).visibility = View.INVISIBLE
            helper.itemView.findViewById<ImageView>(R.id.icon_count).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(R.id.likeCount).visibility = View.VISIBLE
            helper.itemView.findViewById<ImageView>(R.id.replay).visibility = View.VISIBLE
        }
        // Registers these child views so their taps reach the adapter's item child click listener,
        // which can tell them apart by view id.
        helper.addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.icon_count).id)
                .addOnClickListener(helper.itemView.findViewById<TextView>(R.id.item_info).id)
                .addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.item_setting).id)
                .addOnClickListener(helper.itemView.findViewById<RoundAngleImageView>(R.id.item_head_img).id)
                .addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.replay).id)
                .addOnClickListener(helper.itemView.findViewById<TextView>(R.id.item_replay).id)
                .addOnClickListener(helper.itemView.findViewById<TextView>(R.id.confirm).id)
                .addOnClickListener(helper.itemView.findViewById<TextView>(R.id.mDeleteTxt).id)
    }
}
