/*
 * Keeps the browser's page counter and caption in step with the pager: position 0 shows "1" and
 * contentArray[0]; a position past contentArray's end throws IndexOutOfBoundsException.
 */
package miderex.app.utils

import android.view.View
import android.widget.TextView

import miderex.app.R

import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener

import java.util.ArrayList

//pager变换事件
internal class PicPostPageChangeListener (private val view:View,private val contentArray:ArrayList<String>) : OnPageChangeListener{
    override fun onPageSelected(position: Int) {
        view.findViewById<TextView>(R.id.mCurrent).text = (position + 1).toString()
        view.findViewById<TextView>(R.id.mContent).text = contentArray[position]
    }

}
