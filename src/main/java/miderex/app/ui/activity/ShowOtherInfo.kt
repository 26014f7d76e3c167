/*
 * Fills in and shows OtherActivity's shared dialogOtherInfo for the viewed user. Because that
 * dialog is reused, the isShowing check makes a second call while it is open do nothing, and each
 * call reassigns the click listeners instead of stacking them. Admins get four extra rows: mute
 * the user, suspend the account, appoint an admin and toggle the V mark. Every viewer gets the ban
 * and report rows, which call back into the activity.
 */
package miderex.app.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.bean.UserInfoBean
import miderex.app.utils.DialogFunUtils
import miderex.app.utils.SignUtils
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk25.coroutines.onClick

suspend fun CoroutineScope.showOtherInfo(activity: OtherActivity, bean: UserInfoBean, view: View) {
    if (!activity.dialogOtherInfo.isShowing) {
        // Showing first lets the dialog inflate its layout in onCreate; the lookups below find
        // nothing until then.
        activity.dialogOtherInfo.show()

        // Whether the admin rows appear depends on the signed-in user's stored type, not on bean.
        if (SignUtils.isAdmin(BasePreference.userType)) {
            //show passforbidden and banacount btn;
            activity.dialogOtherInfo.findViewById<LinearLayout>(R.id.ll4).apply {
                visibility = View.VISIBLE
            }

            activity.dialogOtherInfo.findViewById<LinearLayout>(R.id.ll5).apply {
                visibility = View.VISIBLE
            }

            activity.dialogOtherInfo.findViewById<LinearLayout>(R.id.ll6).apply {
                visibility = View.VISIBLE
            }

            activity.dialogOtherInfo.findViewById<LinearLayout>(R.id.ll7).apply {
                visibility = View.VISIBLE
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText4).apply {
                text = "禁言此人"
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText4).apply {
                onClick {
                    // Mute and suspend are delegated to UserResultSilenceClick and
                    // UserResultDenyClick, each built fresh per click with the activity.
                    UserResultSilenceClick(activity).onClick(it)
                }
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText5).apply {
                text = "封停此账号"
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText5).apply {
                onClick {
                    UserResultDenyClick(activity).onClick(it)
                }
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText6).apply {
                text = "任命管理员"
            }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText6).apply {
                onClick {
                    DialogFunUtils.setAdmin(activity, activity.view_uid)
                    activity.dialogOtherInfo.dismiss()
                }
            }

            // The label follows bean.isV at show time; the click below updates bean.isV, so the
            // next show reads the new value.
            if (bean.isV == 1)
                activity.dialogOtherInfo.findViewById<TextView>(R.id.mText7).apply {
                    text = "取消加"
                }
            else
                activity.dialogOtherInfo.findViewById<TextView>(R.id.mText7).apply {
                    text = "给此人加"
                }

            activity.dialogOtherInfo.findViewById<TextView>(R.id.mText7).apply {
                onClick {
                    // Example: isV 1 calls cancelV and sets isV to 0; isV 0 or any other value
                    // calls setV and sets it to 1.
                    if (bean.isV == 1) {
                        DialogFunUtils.cancelV(activity.view_uid, activity.dialogOtherInfo.findViewById(R.id.mText7))
                        bean.isV = 0
                    } else {
                        DialogFunUtils.setV(activity.view_uid, activity.dialogOtherInfo.findViewById(R.id.mText7))
                        bean.isV = 1
                    }
                    when {
                        // Refreshes the header badge: the V icon wins, otherwise sex "1" shows
                        // male and any other value female; for example, cancelling V for sex "2"
                        // shows the female icon.
                        bean.isV == 1 -> activity.findViewById<ImageView>(R.id.head_sex).setImageResource(R.drawable.xj_user_bigv_36)
                        bean.sex == "1" -> activity.findViewById<ImageView>(R.id.head_sex).setImageResource(R.drawable.user_sex_male)
                        else -> activity.findViewById<ImageView>(R.id.head_sex).setImageResource(R.drawable.user_sex_female)
                    }
                    activity.dialogOtherInfo.dismiss()
                }
            }

        }

        activity.dialogOtherInfo.findViewById<TextView>(R.id.mBan).apply {
            onClick {
                activity.funcBan()
            }
        }

        activity.dialogOtherInfo.findViewById<TextView>(R.id.mDenouce).apply {
            onClick {
                activity.funcDen()
            }
        }


    }
}
