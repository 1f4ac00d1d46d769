/*
 * Remote settings (common params, RBOP configs, counters) kept in memory and saved in
 * SharedPreferences, so the last values are there again after a restart.
 */
package com.fenletra.common.utils

import android.content.Context
import com.fenletra.common.manager.ResManager
import java.util.concurrent.ConcurrentHashMap

object MixedConfig {
    private const val FILE = "fenletra_mixed_config"
    private val values = ConcurrentHashMap<String, String>()

    private fun prefs() = ResManager.context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @JvmStatic
    fun get(key: String, def: String): String =
        values[key] ?: prefs().getString(key, null)?.also { values[key] = it } ?: def

    @JvmStatic
    fun getInt(key: String, def: Int): Int = get(key, "").toIntOrNull() ?: def

    @JvmStatic
    fun getLong(key: String, def: Long): Long = get(key, "").toLongOrNull() ?: def

    @JvmStatic
    fun set(key: String, value: String) {
        values[key] = value
        prefs().edit().putString(key, value).apply()
    }
}
