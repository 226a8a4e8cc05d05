// Stand-in for the LogUtils logging library (not served): logs through android.util.Log.
package com.apkfuns.logutils

import android.util.Log

object LogUtils {
    fun e(msg: Any?) {
        Log.e("LogUtils", msg.toString())
    }
}
