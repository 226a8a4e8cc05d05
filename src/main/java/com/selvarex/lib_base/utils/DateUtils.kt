package com.selvarex.lib_base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * [time] is a System.currentTimeMillis() value, as both callers pass it; [type] 3 gives the
     * time to the second, any other type to the minute.
     */
    fun parseTimeInMillisToString(time: Long, type: Int): String {
        val pattern = if (type == 3) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }
}
