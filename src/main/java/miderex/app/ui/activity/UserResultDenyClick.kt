/*
 * Sends a deny action for the viewed uid through DialogFunUtils, then closes the options dialog.
 */
package miderex.app.ui.activity

import android.view.View

import miderex.app.utils.DialogFunUtils

internal class UserResultDenyClick(private val activity: OtherActivity) {

    fun onClick(view: View?) {
        DialogFunUtils.deny(activity,activity.view_uid)

        activity.dialogOtherInfo.dismiss()
    }
}
