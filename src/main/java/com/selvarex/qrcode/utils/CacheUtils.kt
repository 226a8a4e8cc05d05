/*
 * Empties the internal cache folder but keeps the folder itself; nothing happens if the folder
 * cannot be listed.
 */
package com.selvarex.qrcode.utils

import android.content.Context

object CacheUtils {
    /**
     * 清除本应用的内部缓存（/data/data/包名/cache）
     */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
