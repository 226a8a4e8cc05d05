/*
 * Sets a vertical, non-reversed LinearLayoutManager on the list, replacing any layout manager it
 * already had.
 */
package com.selvarex.qrcode.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyUtils {
    /**
     * 竖向列表
     */
    fun setRyLayoutManagerVer(recyclerView: RecyclerView, context: Context) {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
}
