/*
 * Binds cigar entries into list rows. Each row gets a thumbnail, a title with the first
 * case-insensitive keyword match coloured red, a grade capped at 10 and shown both as text and as
 * stars at half scale, and up to three tag labels. The keyword is fixed at construction; setData
 * swaps the backing list.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hedgehog.ratingbar.RatingBar

class CigarScoreAdapter : BaseQuickAdapter<CigarHouseDataBean, BaseViewHolder> {
    var context: Context;
    var keyword:String=""
    /**
     * An empty keyword, the default, turns off highlighting and shows the plain title.
     */
    constructor(context: Context, layoutId: Int, mData: ArrayList<CigarHouseDataBean>, keyword:String="") : super(layoutId, mData) {
        this.context = context;
        this.keyword=keyword
    }
    override fun convert(helper: BaseViewHolder?, item: CigarHouseDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.thumbnail_src, helper.itemView.findViewById<ImageView>(R.id.cigar_img))
        try {
            // If the title lacks the keyword, indexOf gives -1 and setSpan throws; if the title is
            // null, start!! throws. In both cases the catch below shows the plain title. Example:
            // title "Cohiba Robusto" with keyword "rob" gives start 7, so characters 7 to 10
            // ("Rob") turn red.
            if (this.keyword != "") {
                // highlight the first case-insensitive match of the keyword in red
                var start = item.title?.toUpperCase()?.indexOf(this.keyword.toUpperCase())
                var builer= SpannableStringBuilder(item.title)
                var redSpan= ForegroundColorSpan(Color.RED)
                builer.setSpan(redSpan,start!!,start+this.keyword.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.itemView.findViewById<TextView>(R.id.cigar_name).text = builer
            }
            else{
                helper.itemView.findViewById<TextView>(R.id.cigar_name).text=item.title
            }
        } catch (e: Exception) {
            helper.itemView.findViewById<TextView>(R.id.cigar_name).text=item.title
        }
        // The grade is a String. Any value of 10 or more is written back into the bean as "10.0",
        // so later binds of the same item also show the capped value.
        if(item.grade.toFloat()>=10){
            item.grade="10.0"
        }
        // The star count is half the grade: 7.6 gives 3.8 stars and the capped 10.0 gives 5.
        helper.itemView.findViewById<RatingBar>(R.id.ratingbar).setStar((item.grade.toFloat() / 2))
        helper.itemView.findViewById<TextView>(R.id.mScore).text = item.grade
        // All three tags are hidden first because rows are recycled. Otherwise a row with fewer
        // tags would keep labels from an earlier item.
        helper.itemView.findViewById<TextView>(R.id.tag1).visibility=View.INVISIBLE
        helper.itemView.findViewById<TextView>(R.id.tag2).visibility=View.INVISIBLE
        helper.itemView.findViewById<TextView>(R.id.tag3).visibility=View.INVISIBLE
        // Indexes 0, 1 and 2 fill tag1, tag2 and tag3 in order. A fourth tag ends binding, so
        // extra tags are never shown.
        for(i in 0 until item.tagsList!!.size){
            if(i==0){
                helper.itemView.findViewById<TextView>(R.id.tag1).visibility=View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag1).text =item.tagsList!![i].tags_name}
            else if(i==1){
                helper.itemView.findViewById<TextView>(R.id.tag2).visibility=View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag2).text =item.tagsList!![i].tags_name}
            else if(i==2){
                helper.itemView.findViewById<TextView>(R.id.tag3).visibility=View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag3).text =item.tagsList!![i].tags_name}
            else{

                return
            }

        }
    }
    /**
     * This only replaces the list reference and sends no change notification.
     */
    fun setData(mData: ArrayList<CigarHouseDataBean>) {
        this.mData = mData;
    }

}
