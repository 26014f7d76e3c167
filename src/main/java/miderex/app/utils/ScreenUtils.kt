/*
 * Screen size, unit conversion and soft-keyboard helpers.
 */
package miderex.app.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue

object ScreenUtils {
    /**
     * 屏幕宽度像素
     */
    fun getScreenWidth(context: Context): Int = Utils.getScreenWidth(context)

    fun dip2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics)
    }

    /**
     * 收起当前界面的软键盘
     */
    fun hideKeyBoard(activity: Activity) {
        // Falls back to the decor view when nothing has focus.
        Utils.hideKeyboard(activity.currentFocus ?: activity.window.decorView)
    }
}
