package com.selvarex.qrcode.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object PackageUtils {

    fun getPackName(context: Context): String = context.packageName

    /**
     * 打开应用商店中 [appPackage] 的详情页；[marketPackage] 为空时由系统选择商店
     */
    fun startPackageName(context: Context, appPackage: String, marketPackage: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
        if (marketPackage.isNotEmpty()) intent.setPackage(marketPackage)
        // NEW_TASK lets a non-activity context start it; if nothing handles the link,
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
