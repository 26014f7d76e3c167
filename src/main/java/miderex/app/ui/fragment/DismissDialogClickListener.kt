/*
 * One shared, stateless listener: pressing any button of a dialog it is attached to dismisses that
 * dialog.
 */
package miderex.app.ui.fragment

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
