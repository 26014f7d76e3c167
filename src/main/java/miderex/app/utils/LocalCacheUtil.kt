/*
 * Looks the cache path up through FileUtil each time it is read and never stores it.
 */
package miderex.app.utils

import miderex.app.application.BaseApplication

/**
 * 本地缓存目录（下载的安装包存放于此，FileProvider的cache-path覆盖该目录）
 */
object LocalCacheUtil {
    val cacheFilePath: String
        get() = FileUtil.getCacheDir(BaseApplication.instance)
}
