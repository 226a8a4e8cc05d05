/*
 * Converts dp to pixels with the system display metrics, e.g. 10 dp at density 3 gives 30.
 */
package com.selvarex.qrcode.utils

import android.content.res.Resources
import android.util.TypedValue

object UIUtils {
    fun dp2Px(dp: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics
    )
}
