/*
 * Relays the image browser's swipe gestures to MNImageBrowser's registered swipe listener; a
 * completed downward swipe also finishes the hosting activity, after the listener has been told.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.view.MNGestureView

class PicPostSwipeListener internal constructor(private val context: FragmentActivity) :MNGestureView.OnSwipeListener{
    override fun downSwipe() {
        MNImageBrowser.getSwipListener().downSwipe()
        context.finish()

    }

    override fun onSwiping(deltaY: Float) {
        MNImageBrowser.getSwipListener().onSwiping(deltaY)
    }

    override fun overSwipe() {
        MNImageBrowser.getSwipListener().overSwipe()
    }
}
