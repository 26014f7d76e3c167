/*
 * Checks connectivity through the system ConnectivityManager.
 */
package miderex.app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {
    /**
     * 当前是否有可用网络
     */
    fun isNetWorkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network yields null, and null == true is false, so the answer is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
