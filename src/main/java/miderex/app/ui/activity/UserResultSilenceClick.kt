/*
 * Toggles the viewed user's silenced state from the options dialog's mText4 entry, then closes the
 * dialog.
 */
package miderex.app.ui.activity

import android.view.View
import android.widget.TextView

import miderex.app.utils.DialogFunUtils

internal class UserResultSilenceClick(private val activity: OtherActivity) {

    fun onClick(view: View?) {
        // The entry's label also serves as the state: the exact text "禁言此人" leads to setSilence
        // and any other text to cancelSilence, and both receive the label view itself.
        if (activity.dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText4).text.toString() == "禁言此人") {
            DialogFunUtils.setSilence(activity.view_uid, activity.dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText4))
            activity.dialogOtherInfo.dismiss()
        } else {
            DialogFunUtils.cancelSilence(activity.view_uid, activity.dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText4))
            activity.dialogOtherInfo.dismiss()
        }

    }
}
