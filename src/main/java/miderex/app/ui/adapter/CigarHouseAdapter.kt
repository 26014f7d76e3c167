/*
 * Fills one warehouse row per item with image, title, a star rating derived from the grade, an
 * amount and up to three tag labels. It registers the use button as a child click target for the
 * host screen. The grade is clamped in place on the item, so the bound data itself changes.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.WareHouseDataBean
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hedgehog.ratingbar.RatingBar

class CigarHouseAdapter(var context: Context, layoutId: Int, mData: ArrayList<WareHouseDataBean>) :
    BaseQuickAdapter<WareHouseDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: WareHouseDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.thumbnail_src, helper.itemView.findViewById(R.id.cigar_img))
        helper.itemView.findViewById<TextView>(R.id.cigar_name).text = item.title
        // Grades above 10 are written back as "10"; toFloat throws if the grade text is not a
        // number.
        if (item.grade.toFloat() > 10) {
            item.grade = 10.toString()
        }
        // Halves the 0–10 grade for the star bar, e.g. a grade of 7 gives 3.5 stars.
        helper.itemView.findViewById<RatingBar>(R.id.ratingbar).setStar(item.grade.toFloat() / 2)
        helper.itemView.findViewById<TextView>(R.id.mCount).text = item.amount
        // All three tags are hidden first, so a recycled row never keeps labels from an earlier
        // item.
        helper.itemView.findViewById<TextView>(R.id.tag1).visibility = View.INVISIBLE
        helper.itemView.findViewById<TextView>(R.id.tag2).visibility = View.INVISIBLE
        helper.itemView.findViewById<TextView>(R.id.tag3).visibility = View.INVISIBLE
        // Indexes 0–2 fill tag1–tag3; a fourth tag ends the loop and is not shown.
        for (i in 0 until item.tagsList.size) {
            if (i == 0) {
                helper.itemView.findViewById<TextView>(R.id.tag1).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag1).text = item.tagsList[i].tags_name
            } else if (i == 1) {
                helper.itemView.findViewById<TextView>(R.id.tag2).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag2).text = item.tagsList[i].tags_name
            } else if (i == 2) {
                helper.itemView.findViewById<TextView>(R.id.tag3).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tag3).text = item.tagsList[i].tags_name
            } else {
                break
            }
        }
        helper.addOnClickListener(helper.itemView.findViewById<ImageView>(R.id.mUse).id)
    }

    fun setData(mData: ArrayList<WareHouseDataBean>) {
        this.mData = mData
    }
}
