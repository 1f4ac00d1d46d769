/*
 * Whether the device has a network connection. The answer is kept for one second, because the
 * request path asks on every call.
 */
package com.fenletra.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.fenletra.common.manager.ResManager

object NetworkUtils {
    private const val CACHE_MILLIS = 1000L
    private var cachedAt = 0L
    private var cached = true

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean {
        val cm = ResManager.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isNetworkConnectedCached(): Boolean {
        val now = System.currentTimeMillis()
        if (now - cachedAt > CACHE_MILLIS) {
            cached = isNetworkConnected()
            cachedAt = now
        }
        return cached
    }
}
