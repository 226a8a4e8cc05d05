/*
 * Fixes the API type to Api and routes onLibApiCreate to onApiCreate.
 */
package com.selvarex.qrcode.activitys

import com.selvarex.lib_base.LibBaseActivity
import com.selvarex.qrcode.net.Api

abstract class BaseActivity : LibBaseActivity<Api>() {

    override fun onLibApiCreate(): Api? = onApiCreate()

    abstract fun onApiCreate(): Api?
}
