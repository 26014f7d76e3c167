/*
 * Returns path strings for the app's cache and files directories and their parent, for external
 * storage with a fallback to the system data directory, and a random hyphen-free id. The only
 * state is one mutable path string.
 */
package miderex.app.utils

import android.content.Context
import android.os.Environment

import java.util.UUID

object FileUtil {

    /**
     * A var, so any caller can reassign it at runtime; nothing in this object reads it.
     */
    var SCREENSHOT_DIR = "/xuejia/screenshot/"

    fun getCacheDir(context: Context): String {
        return context.cacheDir.absolutePath
    }

    fun getFileDir(context: Context): String {
        return context.filesDir.absolutePath
    }
    /**
     * 取得data目录地址
     */
    fun getDataParentDir(context: Context): String {
        return context.filesDir.parent
    }

    /**
     * 取得SD卡地址，未挂载时返回data目录
     */
    fun getSdPath(): String {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Both branches end with a slash so a file name can be appended directly. The fallback
            // is the system data directory, not the app's own.
            return Environment.getExternalStorageDirectory().absolutePath + "/"
        } else {
            return Environment.getDataDirectory().absolutePath + "/"
        }

    }

    fun getUUID(): String {
        // A UUID string has 36 characters including four hyphens, so the result is 32 lowercase
        // hex digits.
        return UUID.randomUUID().toString().replace("-", "")
    }
}
