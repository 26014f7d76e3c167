/*
 * Dialog button listener that only dismisses the dialog it is attached to.
 */
package miderex.app.ui.activity

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
