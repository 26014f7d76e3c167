/*
 * Sends the badge broadcast only when both a context and a launcher activity exist; otherwise it
 * returns silently.
 */
package miderex.app.utils

import android.content.Context
import android.content.Intent

/**
 * 桌面图标角标：发送启动器通用的角标广播（支持该广播的启动器显示未读数）
 */
object BadgeUtil {
    fun setBadgeCount(context: Context?, count: Int, iconResId: Int) {
        val ctx = context ?: return
        val launcher = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.component ?: return
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        // Negative counts become 0, so -3 sends a badge of 0.
        intent.putExtra("badge_count", Math.max(count, 0))
        intent.putExtra("badge_count_package_name", ctx.packageName)
        // The launcher activity's class name tells the launcher which icon to badge.
        intent.putExtra("badge_count_class_name", launcher.className)
        intent.putExtra("badge_count_icon", iconResId)
        ctx.sendBroadcast(intent)
    }
}
