/*
 * Builds the more-actions dialog of a picture post on the image browser's current activity. Every
 * user gets follow, report and blacklist entries; admins also get recommend, delete and pin rows,
 * whose labels come from the post's isbest and istop flags. The recommend and pin handlers flip
 * those flags on the shared ContentBean before calling DialogFunUtils, so the next time the dialog
 * is built its labels offer the opposite action.
 */
package miderex.app.utils

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.bean.ContentBean
import com.maning.imagebrowserlibrary.MNImageBrowser
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Click handler that opens the "other info" dialog for a picture post,
 * with admin actions (recommend, delete, pin) for admin users.
 */
class PicPostMoreClick(val t: ContentBean, val context: FragmentActivity) : suspend (CoroutineScope, View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        // getCurrentActivity() must not return null here, or the !! throws before any dialog
        // exists.
        var activity: Activity = MNImageBrowser.getCurrentActivity()!!
        val dialog = OtherInfoDialog(activity, R.style.editDialog)
        if (!dialog.isShowing) {
            dialog.show()
            // The first three rows are relabelled follow, report and blacklist, and the third row
            // with its divider mLine3 is made visible.
            dialog.findViewById<TextView>(R.id.mBan).setText("关注")
            dialog.findViewById<TextView>(R.id.mDenouce).setText("举报")
            dialog.findViewById<TextView>(R.id.mText3).setText("拉黑")
            dialog.findViewById<View>(R.id.mLine3).setVisibility(View.VISIBLE);
            dialog.findViewById<TextView>(R.id.mText3).setVisibility(View.VISIBLE);
            // Rows ll4 to ll6 are only shown when SignUtils.isAdmin accepts the stored user type.
            if (SignUtils.isAdmin(BasePreference.userType)) {
                dialog.findViewById<LinearLayout>(R.id.ll4).visibility = View.VISIBLE
                dialog.findViewById<LinearLayout>(R.id.ll5).visibility = View.VISIBLE
                dialog.findViewById<LinearLayout>(R.id.ll6).visibility = View.VISIBLE




                // Only "0" reads as not recommended; any other value gets the cancel label, and
                // istop below follows the same rule.
                if (t.isbest == "0")
                    dialog.findViewById<TextView>(R.id.mText4).setText("设置为推荐");
                else
                    dialog.findViewById<TextView>(R.id.mText4).setText("取消推荐");

                if (t.istop == "0")
                    dialog.findViewById<TextView>(R.id.mText6).setText("置顶");
                else
                    dialog.findViewById<TextView>(R.id.mText6).setText("取消置顶");



                dialog.findViewById<TextView>(R.id.mText5).setText("删除此文章")

                //推荐事件
                dialog.findViewById<TextView>(R.id.mText4).onClick {
                    // The flag flips locally before the request, e.g. isbest "0" becomes "1", so
                    // reopening the dialog shows 取消推荐 at once.
                    if (t.isbest == "0") {
                        t.isbest = "1"
                        DialogFunUtils.setBest(t.id, dialog.findViewById<TextView>(R.id.mText4));
                        dialog.dismiss();
                    } else {
                        t.isbest = "0"
                        DialogFunUtils.cancelBest(t.id, dialog.findViewById<TextView>(R.id.mText4));
                        dialog.dismiss();
                    }
                }
                //删除事件
                dialog.findViewById<TextView>(R.id.mText5).onClick {
                    // Delete leaves the dialog open; of these handlers only recommend, pin and
                    // blacklist dismiss it.
                    DialogFunUtils.deletePage(context, t.id);
                }
                //置顶事件
                dialog.findViewById<TextView>(R.id.mText6).onClick {
                    if (t.istop == "0") {
                        t.istop = "1"
                        DialogFunUtils.setTop(t.id, dialog.findViewById<TextView>(R.id.mText6));
                        dialog.dismiss();
                    } else {
                        t.istop = "0"
                        DialogFunUtils.cancelTop(t.id, dialog.findViewById<TextView>(R.id.mText6));
                        dialog.dismiss();
                    }

                }
            }

            //关注
            dialog.findViewById<TextView>(R.id.mBan).onClick {
                PicDetailsUtils.attainUser(context, t.author_info.id)
            }
            //举报
            dialog.findViewById<TextView>(R.id.mDenouce).onClick {
                // The report dialog is kept in PicDetailsUtils.dialog and filled with
                // PicDetailsUtils.mDenuceData and this post's id right after show().
                PicDetailsUtils.dialog = DenounceDialog(MNImageBrowser.getCurrentActivity(), R.style.editDialog);
                if (!PicDetailsUtils.dialog!!.isShowing()) {
                    PicDetailsUtils.dialog!!.show();
                    PicDetailsUtils.dialog!!.setData(PicDetailsUtils.mDenuceData, t.id);
                }
            }
            //拉黑
            dialog.findViewById<TextView>(R.id.mText3).onClick {
                PicDetailsUtils.ban(context, t.author_info.id)
                dialog.dismiss()
            }
        }
    }
}
