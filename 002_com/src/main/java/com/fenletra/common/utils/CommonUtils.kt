/*
 * Small helpers shared by the stream code.
 */
package com.fenletra.common.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object CommonUtils {
    /** The host of a URL, or "" when there is none. */
    fun getDomain(url: String?): String = url?.toHttpUrlOrNull()?.host ?: ""
}
