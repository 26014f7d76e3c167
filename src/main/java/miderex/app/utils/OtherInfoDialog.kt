/*
 * A bottom-anchored Dialog that inflates dialog_other_info in onCreate, so its rows exist only
 * once show() has run. Callers show it and then either call setData for the profile page or set
 * the rows' visibility and labels themselves. setData records the viewed user's identityNumber and
 * uid and switches rows; the admin rows open only when SignUtils.isAdmin accepts the stored user
 * type.
 */
package miderex.app.utils

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference

/**
 * "更多"选项弹窗，资料页和内容管理共用同一布局，各行的含义和显示由调用方设置；
 * ll4-ll7为管理员才显示的行，默认隐藏
 */
class OtherInfoDialog(var contexts: Activity, @StyleRes themeResId: Int) : Dialog(contexts, themeResId) {
    /**
     * 资料页传入的被查看用户
     */
    var identityNumber = ""
    var uid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_other_info)
        setCanceledOnTouchOutside(true)
        // Runs after setContentView so the window spans the full width and sits at the bottom
        // edge.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.BOTTOM)
    }

    /**
     * 用于用户资料页：显示资料页绑定的各行（举报、拉黑、关闭，管理员另有封停、禁言），隐藏内容管理用的行
     */
    fun setData(identityNumber: String, uid: String) {
        this.identityNumber = identityNumber
        this.uid = uid
        // Must be called after show(): before onCreate these lookups return null, and setting
        // visibility then throws.
        for (id in intArrayOf(R.id.mBan, R.id.line1, R.id.mDenouce)) {
            findViewById<View>(id).visibility = View.GONE
        }
        for (id in intArrayOf(R.id.mText2, R.id.mLine3, R.id.mText3, R.id.ll6)) {
            findViewById<View>(id).visibility = View.VISIBLE
        }
        if (SignUtils.isAdmin(BasePreference.userType)) {
            for (id in intArrayOf(R.id.mText1, R.id.ll4)) {
                findViewById<View>(id).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.mText6).text = "关闭"
    }
}
