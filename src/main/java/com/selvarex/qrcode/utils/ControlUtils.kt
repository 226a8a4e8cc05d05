/*
 * Reads two stored values: the command switch, which counts as off when absent, and the member
 * status, where only "1" counts. E.g. switch on with status "0" blocks; switch absent always
 * passes.
 */
package com.selvarex.qrcode.utils

import android.content.Context

import com.selvarex.lib_base.utils.SPUtil
import com.selvarex.lib_base.utils.ToastUtil

object ControlUtils {
    /**
     * 会员功能的开关：开关打开且未开通会员时提示并返回false
     */
    fun judge(context: Context): Boolean {
        if (SPUtil.getBoolean(context, "command", "command_key", false)
            && SPUtil.getString(context, "pay_status", "pay_status_key") != "1"
        ) {
            ToastUtil.showShort(context, "该功能仅限会员使用，请先开通会员")
            return false
        }
        return true
    }
}
