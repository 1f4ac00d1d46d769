/*
 * Extension functions on o0_2 that look up named values through f.f and combine them into short
 * CDN diagnostic strings; log prints them on one debug line.
 */
package com.fenletra.common.utils

import oc.o0_2

object HttpUtils {

    fun o0_2.getRay(): String {
        // Takes the first non-null of these three names, then adds Rb-Ray, dropping empty parts.
        // For example, "abc" with an empty Rb-Ray gives "abc", and "abc" with "xyz" gives
        // "abc,xyz".
        val cdnCache = f.f("Cf-Ray")
            ?: f.f("cdn-requestcountrycode")
            ?: f.f("Server")
            ?: ""
        val rbRay = f.f("Rb-Ray")
            ?: ""
        return arrayOf(cdnCache, rbRay)
            .filter { it.isNotEmpty() }
            .joinToString(",")
    }

    fun o0_2.getContentLength(): String {
        return f.f("Content-Length") ?: ""
    }

    fun o0_2.getCdnCacheAge(): String {
        return f.f("Sa-Age") ?: f.f("age") ?: ""
    }

    fun o0_2.getCdnCacheStatus(): String {
        val result = listOf(
            "Os-Cache-Status",
            "Sa-Cache-Status",
            "Cf-Cache-Status",
            "Cdn-Cache",
            "eo-cache-status",
        )
            .mapNotNull { f.f(it) }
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

    fun o0_2.log(
        tag: String,
        type: String,
        reqHeaders: String = "",
        reqBody: String = "",
    ) {
        LogUtils.d(
            tag,
            "<< $type [${d}] ${getCdnCacheStatus()} " +
                    "${f.f("Cache-Control")} - ori ${reqHeaders}" +
                    " => $reqBody",
        )
    }

}
