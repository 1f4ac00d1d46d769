/*
 * Extension functions on Response that look up its headers and combine them into short
 * CDN diagnostic strings; log prints them on one debug line.
 */
package com.fenletra.common.utils

import okhttp3.Response

object HttpUtils {

    fun Response.getRay(): String {
        // Takes the first non-null of these three names, then adds Rb-Ray, dropping empty parts.
        // For example, "abc" with an empty Rb-Ray gives "abc", and "abc" with "xyz" gives
        // "abc,xyz".
        val cdnCache = headers["Cf-Ray"]
            ?: headers["cdn-requestcountrycode"]
            ?: headers["Server"]
            ?: ""
        val rbRay = headers["Rb-Ray"]
            ?: ""
        return arrayOf(cdnCache, rbRay)
            .filter { it.isNotEmpty() }
            .joinToString(",")
    }

    fun Response.getContentLength(): String {
        return headers["Content-Length"] ?: ""
    }

    fun Response.getCdnCacheAge(): String {
        return headers["Sa-Age"] ?: headers["age"] ?: ""
    }

    fun Response.getCdnCacheStatus(): String {
        val result = listOf(
            "Os-Cache-Status",
            "Sa-Cache-Status",
            "Cf-Cache-Status",
            "Cdn-Cache",
            "eo-cache-status",
        )
            .mapNotNull { headers[it] }
            .filter { it.isNotEmpty() }

        // 任一状态命中缓存时，返回 HIT-缓存时间
        if (result.isNotEmpty() && result.any { it.contains("HIT", true) }) {
            // Any status containing HIT, in any case, wins regardless of order; for example,
            // ["MISS", "hit"] with age "120" gives "HIT-120". Otherwise the result is the first
            // non-empty status, or an empty string.
            return "HIT-${getCdnCacheAge()}"
        }
        return result.firstOrNull() ?: ""
    }

    fun Response.log(
        tag: String,
        type: String,
        originalUrl: String = "",
        proxyUrl: String = "",
    ) {
        LogUtils.d(
            tag,
            "<< $type [${code}] ${getCdnCacheStatus()} " +
                    "${headers["Cache-Control"]} - ori ${originalUrl}" +
                    " => $proxyUrl",
        )
    }

}
