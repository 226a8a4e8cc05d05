/*
 * Writes a bitmap as a full-quality PNG named after name, creating the folder first and
 * overwriting any file with the same name.
 */
package com.selvarex.qrcode.utils

import android.content.Context
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream

object SaveUtils {
    /**
     * 把图片存为 [path]/[name].png
     */
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap?, path: String, name: String) {
        File(path).mkdirs()
        FileOutputStream(File(path, "$name.png")).use {
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
