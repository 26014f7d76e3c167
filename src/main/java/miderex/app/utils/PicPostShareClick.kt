/*
 * Opens the share dialog for a post shown in the image browser, storing it in
 * PicDetailsUtils.shareDialog before showing it.
 */
package miderex.app.utils

import android.view.View
import miderex.app.R
import miderex.app.data.bean.ContentBean
import com.maning.imagebrowserlibrary.MNImageBrowser
import kotlinx.coroutines.CoroutineScope

internal class PicPostShareClick(
    private val imageArray: ArrayList<String>,
    private val bean: ContentBean?
) : suspend (CoroutineScope, View?) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope, v: View?) {
        var url: String? = null
        // The first image becomes the share picture; with no images url stays null, while a null
        // bean or excerpt throws at the !!.
        if (imageArray.size > 0) {
            url = imageArray[0]
        }
        PicDetailsUtils.shareDialog = ShareDialog(
            MNImageBrowser.getCurrentActivity(),
            R.style.editDialog,
            bean!!.post_title, bean!!.post_excerpt!!, bean!!.share_url, url
        )
        PicDetailsUtils.shareDialog!!.show()
    }

}
