/*
 * Callback taking a Context that makes the update dialog's download progress bar visible.
 */
package miderex.app.utils

import android.content.Context
import android.view.View
import android.widget.ProgressBar

internal class UpdateDialogShowProgress(private val progressBar: ProgressBar) : (Context) -> Unit {

    override fun invoke(receiver: Context) {
        progressBar.visibility = View.VISIBLE
    }
}
