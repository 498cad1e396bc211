/*
 * Deletes every file and nested folder under the app cache directory; a null listing deletes
 * nothing.
 */
package cache

import app.common.AppRuntime

/**
 * 退出登录时清除与用户相关的缓存文件。
 */
object CacheCleaner {

    fun clear() {
        AppRuntime.getInstance().appContext.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
