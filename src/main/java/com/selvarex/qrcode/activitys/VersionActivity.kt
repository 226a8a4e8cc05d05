/*
 * About screen that shows the installed version name read from PackageManager, with a back button
 * that closes it.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api

//关于我们
class VersionActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.act_version_layout

    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        // If the manifest sets no versionName this is null, and the string template then shows the
        // text null.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.versionTv).text = "版本号：$versionName"
    }
}
