/*
 * Keeps a strong reference to every activity passed to addActivity.
 */
package com.selvarex.qrcode.utils

import android.app.Activity

/**
 * 管理打开的Activity
 */
object ActivityManager {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }
}
