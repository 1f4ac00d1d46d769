/*
 * Strings saved in the app's default SharedPreferences file.
 */
package com.fenletra.common.utils

import android.content.Context

object SPUtils {
    private const val FILE = "fenletra_sp"

    @JvmStatic
    fun getString(context: Context, key: String): String =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "") ?: ""

    @JvmStatic
    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
