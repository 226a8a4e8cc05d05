/*
 * Settings screen with a back button and one button that overwrites two stored preference values
 * and then returns to MainActivity.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.qrcode.MainActivity
import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api

import kotlinx.android.synthetic.main.act_setting_layout.*

//设置页面
class SettingActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
        setStatusBar()
        backClick.setOnClickListener {
            finish()
        }
        // Writes an empty string under apptoken_key and "0" under pay_status_key, then calls
        // finish before starting MainActivity from mContext, so this screen does not stay behind
        // it.
        outClick.setOnClickListener {
            SPUtil.save(mContext, "apptoken", "apptoken_key", "")
            SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
            finish()
            MainActivity.startActivity(mContext)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_setting_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }

}
