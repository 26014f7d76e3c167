/*
 * Fills a RichTextView with text and image views from three data shapes: a list of typed content
 * items, a cigar record and a warehouse record. Each show function first clears the view and then
 * appends children at view.lastIndex, so entries keep their input order. Each one ends by calling
 * setImageListener, which gathers image paths in that same order and sends taps to PicDetailsUtils
 * with the tapped image's position. The two record functions print only five known extra fields,
 * each with a label, then every image followed by its alt text, then the description.
 */
package miderex.app.utils

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.Content
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.Extra
import miderex.app.data.bean.Image
import miderex.app.data.bean.WareHouseDataBean
import com.sendtion.xrichtext.RichTextView

object ContentUtils {

    fun showDetailTextData(
            context: FragmentActivity, view: RichTextView,
            t: ContentBean?, t1: ArrayList<Content>) {
        view.clearAllLayout()
        var lists = t1
        // Items in t1 take precedence, and t.content_list is used only when t1 is empty. If t is
        // also null, a NullPointerException is thrown.
        if (lists.isEmpty()) {
            if (t == null) throw NullPointerException()
            lists = t.content_list
        }
        // Items whose type is neither "text" nor "image" add no view.
        for (i in lists.indices) {
            if ("text" == lists[i].type) {
                view.addTextViewAtIndex(view.lastIndex, lists[i].value)
            } else if ("image" == lists[i].type) {
                view.addImageViewAtIndex(view.lastIndex, lists[i].value)
            }
        }
        setImageListener(context, view, lists)
    }

    private fun setImageListener(
            context: FragmentActivity, view: RichTextView, lists: ArrayList<Content>
    ) {
        val imagePathList = arrayListOf<String>()
        for (i in lists.indices) {
            // Items with an empty type count as images here, even though showDetailTextData draws
            // no view for them. When the image field is non-null, it is used as the path instead
            // of value.
            if ("image" == lists[i].type || "" == lists[i].type) {
                if (lists[i].image == null) {
                    imagePathList.add(lists[i].value)
                } else {
                    val image: String = lists[i].image!!
                    imagePathList.add(image)
                }
            }
        }
        view.setOnRtImageClickListener { view, imagePath ->
            val index = imagePathList.indexOf(imagePath)
            PicDetailsUtils.setPicInfo(context, imagePathList, index, view)
        }
    }

    fun showCigarTextData(context: FragmentActivity, view: RichTextView, t: CigarHouseDataBean) {
        view.clearAllLayout()
        val extra: ArrayList<Extra>? = t.extra
        val images: ArrayList<Image>? = t.images
        for (i in extra!!.indices) {
            // Blank or "-" values are skipped. A null value throws because of !!, and so does a
            // null extra or images list.
            if (extra[i].value!!.trim().isNotEmpty() && extra[i].value != "-") {
                if (extra[i].name == "Cigars") {
                    view.addTextViewAtIndex(view.lastIndex, "雪茄：" + extra[i].value)
                } else if (extra[i].name == "Bands") {
                    view.addTextViewAtIndex(view.lastIndex, "环标：" + extra[i].value)
                } else if (extra[i].name == "Packaging") {
                    view.addTextViewAtIndex(view.lastIndex, "包装：" + extra[i].value)
                } else if (extra[i].name == "Status") {
                    view.addTextViewAtIndex(view.lastIndex, "状态：" + extra[i].value)
                } else if (extra[i].name == "History") {
                    view.addTextViewAtIndex(view.lastIndex, "历史：" + extra[i].value)
                }
            }
        }
        // Gray is set after the extra fields, so it applies to the image captions and description
        // added below.
        view.setRtTextColor(Color.parseColor("#999999"))
        val aList = arrayListOf<Content>()
        for (i in images!!.indices) {
            // Each image gets its own Content entry, so the click list lines up with the image
            // views.
            aList.add(Content(0, "", images[i].url, 0))
            view.addImageViewAtIndex(view.lastIndex, images[i].url)
            view.addTextViewAtIndex(view.lastIndex, images[i].alt)
        }
        // The string template turns a null description into the text "null".
        view.addTextViewAtIndex(view.lastIndex, "${t.description}")
        setImageListener(context, view, aList)
    }

    fun showCigarWareTextData(context: FragmentActivity, view: RichTextView, t: WareHouseDataBean) {
        view.clearAllLayout()
        val extra: ArrayList<Extra> = t.extra
        val images: ArrayList<Image> = t.images
        for (i in extra.indices) {
            if (extra[i].value!!.trim().isNotEmpty() && extra[i].value != "-") {
                if (extra[i].name == "Cigars") {
                    // The color is set before each add, so each labelled field is drawn in its own
                    // fixed color. Names outside the five known ones add nothing and change no
                    // color.
                    view.setRtTextColor(Color.parseColor("#97169a"))
                    view.addTextViewAtIndex(view.lastIndex, "雪茄：" + extra[i].value)
                } else if (extra[i].name == "Bands") {
                    view.setRtTextColor(Color.parseColor("#6b4730"))
                    view.addTextViewAtIndex(view.lastIndex, "环标：" + extra[i].value)
                } else if (extra[i].name == "Packaging") {
                    view.setRtTextColor(Color.parseColor("#a60100"))
                    view.addTextViewAtIndex(view.lastIndex, "包装：" + extra[i].value)
                } else if (extra[i].name == "Status") {
                    view.setRtTextColor(Color.parseColor("#94541e"))
                    view.addTextViewAtIndex(view.lastIndex, "状态：" + extra[i].value)
                } else if (extra[i].name == "History") {
                    view.setRtTextColor(Color.parseColor("#0504a6"))
                    view.addTextViewAtIndex(view.lastIndex, "历史：" + extra[i].value)
                }
            }
        }
        view.setRtTextColor(Color.parseColor("#999999"))
        val aList = arrayListOf<Content>()
        for (i in images.indices) {
            aList.add(Content(0, "", images[i].url, 0))
            view.addImageViewAtIndex(view.lastIndex, images[i].url)
            view.addTextViewAtIndex(view.lastIndex, images[i].alt)
        }
        view.addTextViewAtIndex(view.lastIndex, "${t.description}")
        setImageListener(context, view, aList)
    }
}
