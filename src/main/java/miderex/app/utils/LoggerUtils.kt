/*
 * Thin wrappers over android.util.Log: loggerI writes info under the fixed tag and logD writes
 * debug under the caller's tag; isDebug is a mutable switch.
 */
package miderex.app.utils

import android.util.Log

/**
 * 日志输出，isDebug为false时不输出
 */
object LoggerUtils {
    var isDebug = true
    private const val TAG = "miderex"

    fun loggerI(msg: String) {
        if (isDebug) Log.i(TAG, msg)
    }

    fun logD(tag: String, msg: String) {
        if (isDebug) Log.d(tag, msg)
    }
}
