/*
 * Opened through its companion's explicit intent, this screen supplies act_select_layout as its
 * layout and returns no Api.
 */
package com.selvarex.qrcode.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.selvarex.qrcode.R
import com.selvarex.qrcode.net.Api

class SelectActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SelectActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        TODO("Not yet implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.act_select_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }


}
