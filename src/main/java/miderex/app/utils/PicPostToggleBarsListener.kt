/*
 * Single-tap handler for the image browser that hides or shows the header and the bottom bar
 * together.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import miderex.app.R

import com.maning.imagebrowserlibrary.listeners.OnClickListener

//单击事件
internal class PicPostToggleBarsListener(private val view: View) : OnClickListener{
    override fun onClick(activity: FragmentActivity?, imageView: ImageView?, position: Int, url: String?) {
        // Only mHead's state decides: if it is VISIBLE both bars go GONE, otherwise (GONE or
        // INVISIBLE) both become VISIBLE, so the bottom bar always ends up matching.
        if (view.findViewById<View>(R.id.mHead).visibility == View.VISIBLE) {
            view.findViewById<View>(R.id.mHead).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.mBottom).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.mHead).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.mBottom).visibility = View.VISIBLE
        }
    }

}
