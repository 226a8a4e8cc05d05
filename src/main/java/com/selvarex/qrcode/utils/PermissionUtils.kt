/*
 * Checks the camera and storage permissions and asks only for those not yet granted.
 */
package com.selvarex.qrcode.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    private val PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * 权限齐全返回true；缺少时申请缺少的权限并返回false
     */
    fun judgePermission(activity: Activity): Boolean {
        // E.g. with only CAMERA granted, the two storage permissions are requested.
        val missing = PERMISSIONS.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        // The answer arrives later in the activity's onRequestPermissionsResult with code 100, so
        // false means pending, not denied.
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 100)
        return false
    }
}
