/*
 * One HLS-inject strategy from the remote config: which stream kind it applies to, for which
 * countries, and how its simpleUrlInject rewrites a matching URL.
 */
package com.fenletra.common.model.entity

import java.net.URLEncoder
import java.util.regex.Pattern

data class HlsStrategy(
    val enable: Boolean = false,
    val hlsInjectType: HlsInjectType? = null,
    val blackCountryCodes: List<String> = listOf(),
    val whiteCountryCodes: List<String> = listOf(),
    val simpleUrlInject: SimpleUrlInject? = null,
) {
    /**
     * judgePattern picks the URLs; replacePattern/replacement rewrite them, and souUrl hands the
     * whole URL, encoded, to the souHost endpoint.
     */
    data class SimpleUrlInject(
        val judgePattern: String = "",
        val replacePattern: String = "",
        val replacement: String = "",
        val souHost: String = "",
        val extraHeaders: Map<String, String> = mapOf(),
        val isRandomUA: Boolean = false,
    ) {
        fun isJudgeHit(url: String): Boolean =
            judgePattern.isNotEmpty() && Pattern.compile(judgePattern, Pattern.CASE_INSENSITIVE).matcher(url).find()

        fun replaceUrl(url: String): String =
            if (replacePattern.isEmpty()) url
            else Pattern.compile(replacePattern, Pattern.CASE_INSENSITIVE).matcher(url).replaceAll(replacement)

        fun souUrl(url: String): String? =
            if (souHost.isEmpty()) null else "${souHost.trimEnd('/')}/?url=${URLEncoder.encode(url, "UTF-8")}"
    }
}
