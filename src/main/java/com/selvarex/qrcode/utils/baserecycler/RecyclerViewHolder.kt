/*
 * Holder with a typed view lookup whose type comes from the call site; asking for the wrong type
 * fails with a cast error.
 */
package com.selvarex.qrcode.utils.baserecycler

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun <T : View> findViewById(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence) {
        findViewById<TextView>(id).text = text
    }
}
