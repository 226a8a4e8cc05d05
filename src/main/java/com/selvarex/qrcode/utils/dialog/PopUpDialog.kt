/*
 * Builds dialogs from a layout with a set gravity and width, with the height always wrapping;
 * callers still have to call show.
 */
package com.selvarex.qrcode.utils.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

object PopUpDialog {

    /**
     * 内容宽度自适应的弹窗，位置由 [gravity] 决定
     */
    fun btmWrapLog(context: Context, layoutId: Int, gravity: Int): Dialog =
        create(context, layoutId, gravity, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * 宽度铺满的弹窗
     */
    fun btmMatchLog(context: Context, layoutId: Int, gravity: Int): Dialog =
        create(context, layoutId, gravity, ViewGroup.LayoutParams.MATCH_PARENT)

    private fun create(context: Context, layoutId: Int, gravity: Int, width: Int): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(layoutId)
        // Gravity and size are set on the window after the content, e.g. Gravity.BOTTOM with
        // MATCH_PARENT gives a full-width sheet at the bottom.
        dialog.window?.setGravity(gravity)
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}
