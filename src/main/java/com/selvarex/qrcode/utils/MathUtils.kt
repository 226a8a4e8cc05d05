/*
 * Returns the ANDROID_ID secure setting; the lint suppression silences the hardware-ID warning for
 * that read.
 */
package com.selvarex.qrcode.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object MathUtils {
    /**
     * 本机的设备ID
     */
    @SuppressLint("HardwareIds")
    fun getBlueId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
