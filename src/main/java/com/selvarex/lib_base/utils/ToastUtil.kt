/*
 * Shows msg as a short toast in the given context.
 */
package com.selvarex.lib_base.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showShort(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
