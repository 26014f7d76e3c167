/*
 * Opens the management menu for the question in QuestionDetailsActivity, matching the suspend
 * handler type that Anko's coroutine onClick accepts. Each invoke creates and shows an
 * OtherInfoDialog, hides the report row with its divider, relabels the ban row to block the
 * question's author, and reveals rows to recommend, delete and pin. isbest and istop on
 * activity.mContentData decide the recommend and pin labels. Tapping those rows flips the flag in
 * place, sends the DialogFunUtils request with named id and textView arguments, and closes the
 * menu.
 */
package miderex.app.ui.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.utils.DialogFunUtils
import miderex.app.utils.OtherInfoDialog

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.anko.sdk25.coroutines.onClick

class QuestionDetailsManageClick(private val activity : QuestionDetailsActivity) : suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?){
        var  dialog :OtherInfoDialog = OtherInfoDialog(activity, R.style.editDialog)
                if (!dialog.isShowing) {
                    // show() runs OtherInfoDialog.onCreate, which inflates the layout; the
                    // findViewById lookups after it depend on that.
                    dialog.show()
                    dialog.findViewById<TextView>(R.id.mDenouce).visibility = View.GONE
                    dialog.findViewById<View>(R.id.line1).visibility = View.GONE
                    dialog.findViewById<TextView>(R.id.mBan).text = "拉黑"
                    dialog.findViewById<TextView>(R.id.mBan).onClick {
                        // Needs mContentData to be set: the !! throws on null, as in the other row
                        // handlers.
                        activity.presenter.ban(activity,activity.mContentData!!.author_info.id)
                        dialog.dismiss()
                    }

                    dialog.findViewById<LinearLayout>(R.id.ll4).visibility = View.VISIBLE
                    dialog.findViewById<LinearLayout>(R.id.ll5).visibility = View.VISIBLE
                    dialog.findViewById<LinearLayout>(R.id.ll6).visibility = View.VISIBLE
                    // Only "0" means not yet recommended; null data or any other value shows the
                    // cancel label.
                    if (activity.mContentData?.isbest == "0") {
                        dialog.findViewById<TextView>(R.id.mText4).text = "设置为推荐"
                    } else {
                        dialog.findViewById<TextView>(R.id.mText4).text = "取消推荐"

                    }
                    if (activity.mContentData?.istop == "0") {
                        dialog.findViewById<TextView>(R.id.mText6).text = "置顶"
                    } else {
                        dialog.findViewById<TextView>(R.id.mText6).text = "取消置顶"
                    }
                    dialog.findViewById<TextView>(R.id.mText5).text = "删除此文章"
                    dialog.findViewById<TextView>(R.id.mText4).onClick {
                            if (activity.mContentData?.isbest == "0") {
                                // Flipping first means a later menu shows the reverse choice:
                                // isbest "0" turns "1", and the next label is 取消推荐.
                                activity.mContentData?.isbest = "1"
                                DialogFunUtils.setBest(id = activity.mContentData!!.id, textView = dialog.findViewById<TextView>(R.id.mText4))
                                dialog.dismiss()

                            } else {

                                activity.mContentData?.isbest = "0"
                                DialogFunUtils.cancelBest(id = activity.mContentData!!.id, textView = dialog.findViewById<TextView>(R.id.mText4))
                                dialog.dismiss()
                            }

                    }
                    dialog.findViewById<TextView>(R.id.mText5).onClick {
                        // Delete hands the activity and the question id to
                        // DialogFunUtils.deletePage; this handler does not dismiss the dialog.
                        DialogFunUtils.deletePage(activity,id = activity.mContentData!!.id)
                    }
                    dialog.findViewById<TextView>(R.id.mText6).onClick {
                        if (activity.mContentData?.istop == "0") {
                            // istop "0" becomes "1" before setTop runs, so the next open offers
                            // 取消置顶.
                            activity.mContentData?.istop = "1"
                            DialogFunUtils.setTop(id = activity.mContentData!!.id, textView = dialog.findViewById<TextView>(R.id.mText6))
                            dialog.dismiss()
                        } else {
                            activity.mContentData?.istop = "0"
                            DialogFunUtils.cancelTop(id = activity.mContentData!!.id, textView = dialog.findViewById<TextView>(R.id.mText6))
                            dialog.dismiss()
                        }
                    }

                }



    }

}
