/*
 * Resets the update dialog after a failed download: cancel becomes clickable again in its
 * text_title colour, the loading dialog closes, isDownloading clears and the progress bar hides.
 */
package miderex.app.utils

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import miderex.app.R
import org.jetbrains.anko.textColorResource

internal class UpdateDialogDownloadFailed(private val progressBar: ProgressBar) : (Context) -> Unit {

    override fun invoke(receiver: Context) {
        UpdateDialogUtils.cancle.isClickable = true
        UpdateDialogUtils.cancle.textColorResource = R.color.text_title
        UpdateDialogUtils.loadingDialog.dismiss()
        UpdateDialogUtils.isDownloading = false
        progressBar.visibility = View.GONE
    }
}
