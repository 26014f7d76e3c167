/*
 * Answers the save-picture prompt: yes passes the image view to Utils.getBitmapByView and closes
 * the dialog, no only closes it; tag and position are ignored.
 */
package miderex.app.utils

import android.content.Context
import android.widget.ImageView

class SavePictureConfirmationListener internal constructor(private val imageView: ImageView,private val context: Context) : DialogUtil.ConfirmationListener{
    override fun confirmationYes(tag: String?, position: Int) {
        Utils.getBitmapByView(imageView,context)
        DialogUtil.closeDialog()
    }

    override fun confirmationNo(tag: String?, position: Int) {
        DialogUtil.closeDialog()
    }
}
