/*
 * Thin wrapper: init passes the context to TTAdSdk, and get returns its shared ad manager.
 */
package com.selvarex.qrcode.utils

import android.content.Context

import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 广告SDK的初始化与获取，App启动时初始化
 */
object TTAdManagerHolder {

    fun init(context: Context) {
        TTAdSdk.init(context)
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
