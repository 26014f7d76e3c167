/*
 * Lets the image browser library load its pictures through GlideUtils.loadFitXYImage. The progress
 * view is ignored, and context, url and imageView must all be non-null.
 */
package miderex.app.widght

import android.content.Context
import android.view.View
import android.widget.ImageView

import miderex.app.utils.GlideUtils

import com.maning.imagebrowserlibrary.ImageEngine

class PicEngine : ImageEngine {
    override fun loadImage(context: Context?, url: String?, imageView: ImageView?, progressView: View?) {
        GlideUtils.loadFitXYImage(context!!, url!!, imageView!!)
    }
}
