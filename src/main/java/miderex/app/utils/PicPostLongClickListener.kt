/*
 * Long-press handler for the image browser that passes its own activity and the pressed ImageView
 * to PicDetailsUtils.longClick, ignoring position and url.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity
import android.widget.ImageView

import com.maning.imagebrowserlibrary.listeners.OnLongClickListener

//长按事件
internal class PicPostLongClickListener(private val context: FragmentActivity) : OnLongClickListener {
    override fun onLongClick(activity: FragmentActivity?, imageView: ImageView, position: Int, url: String?) {
        PicDetailsUtils.longClick(context,imageView)
    }

}
