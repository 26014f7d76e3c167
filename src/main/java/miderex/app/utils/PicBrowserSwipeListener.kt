/*
 * Relays downSwipe, onSwiping and overSwipe from an MNGestureView to the listener MNImageBrowser
 * holds, fetching it anew on every event rather than keeping a reference.
 */
package miderex.app.utils

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.view.MNGestureView

class PicBrowserSwipeListener internal constructor():MNGestureView.OnSwipeListener {
    override fun downSwipe() {
        MNImageBrowser.getSwipListener().downSwipe()
    }

    override fun onSwiping(deltaY: Float) {
        MNImageBrowser.getSwipListener().onSwiping(deltaY)
    }

    override fun overSwipe() {
        MNImageBrowser.getSwipListener().overSwipe()
    }

}
