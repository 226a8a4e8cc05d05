/*
 * Wraps private SharedPreferences files, one per name, storing Booleans as booleans and every
 * other value as its toString text.
 */
package com.selvarex.lib_base.utils

import android.content.Context

/**
 * SharedPreferences 工具：每个 name 是一个独立的配置文件
 */
object SPUtil {

    fun save(context: Context, name: String, key: String, value: Any) {
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, but the in-memory value can be read at once.
        editor.apply()
    }

    /**
     * Null when the key is absent; reading a key that was stored as a Boolean this way throws
     * ClassCastException.
     */
    fun getString(context: Context, name: String, key: String): String? =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null)

    fun getBoolean(context: Context, name: String, key: String, def: Boolean): Boolean =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, def)
}
