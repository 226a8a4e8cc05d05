/*
 * Lists matching file paths; a missing folder or no suffixes gives an empty list, and subfolders
 * are skipped.
 */
package com.selvarex.qrcode.utils

import java.io.File

object FileUtils {
    /**
     * 列出文件夹下以给定后缀结尾的文件的路径
     */
    fun getFilePaths(path: String, vararg suffixes: String): List<String> =
        File(path).listFiles().orEmpty()
            .filter { file -> file.isFile && suffixes.any { file.name.endsWith(it) } }
            .map { it.path }
}
