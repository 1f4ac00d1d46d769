/*
 * Picks a configured HLS rewrite strategy that matches a segment URL and builds the request to
 * send in its place, as a LiveResource of rewritten URL plus merged headers. Strategies from
 * ParamsManager are filtered by type, their own enable flag and the user's country. The first
 * whose simpleUrlInject judges the URL a hit is then used. actionSimpleInject and actionSouInject
 * share this matching and header merging and differ only in how the URL is rewritten. Headers come
 * from calcRBHeaders, which layers configured headers, an app user agent and iframe-derived
 * referer/origin.
 */
package com.fenletra.common.manager

import com.fenletra.common.model.entity.HlsInjectType
import com.fenletra.common.model.entity.HlsStrategy
import com.fenletra.common.model.entity.LiveResource
import com.fenletra.common.model.entity.RBWebClientConfig
import com.fenletra.common.utils.AppUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.UAUtils

import okhttp3.internal.toImmutableMap

import java.util.TreeMap
import java.util.regex.Pattern

object HlsInjectManager {

    val HLSINJECT_ENABLE = true

    private const val TAG = "HlsInject"

    /**
     * Both the constant flag and the runtime ParamsManager switch must be true; every public entry
     * point checks this first.
     */
    val enable: Boolean
        get() {
            return HLSINJECT_ENABLE && ParamsManager.injectEnable
        }

    private fun filterByType(
        list: List<HlsStrategy>,
        targetType: HlsInjectType
    ): List<HlsStrategy> {
        if (!enable) return listOf()
        // type and config.enable
        val filteredStrategies = list.filter { it.enable && it.hlsInjectType == targetType }
        // country
        val mgr = this
        return mgr.filterCountries(filteredStrategies)
    }

    /**
     * A non-empty blacklist decides alone and the whitelist is then ignored. With black ["US"] and
     * white ["GB"], a user in "FR" is kept. Only when the blacklist is empty does a non-empty
     * whitelist restrict the list.
     */
    private fun filterCountries(strategy: List<HlsStrategy>): List<HlsStrategy> {
        val country = GlobalManager.getUserInfoOrDef().country
        val filteredStrategies = strategy.filter {
            val blackCountryCodes = it.blackCountryCodes
            if (blackCountryCodes.isNotEmpty()) {
                blackCountryCodes.contains(country).not()
            } else {
                val whiteCountryCodes = it.whiteCountryCodes
                if (whiteCountryCodes.isNotEmpty()) {
                    whiteCountryCodes.contains(country)
                } else {
                    true
                }
            }
        }
        return filteredStrategies
    }


    private fun testBSPattern(url: String) {
        var uri = url

        val ptn = "http.*/v3b/.*nUE0pUZ6Yl9fnKMyL2EhYaW1oKAjo3W0YzAioD.*?/.*\\.ts.*"
        val matcher = Pattern.compile(ptn, Pattern.CASE_INSENSITIVE).matcher(uri)
        val result = matcher.find()
        println("judge: $result")

        // bsHost
        val pattern: Pattern = Pattern.compile(
            "http.*/v3b/.*nUE0pUZ6Yl9fnKMyL2EhYaW1oKAjo3W0YzAioD.*?/",
            Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
        )
        uri = pattern.matcher(uri).replaceAll(":bsHost/")
        println("replace: $uri")
    }


    // counter

    private fun updateCounter() {
        // Wraps the same way as the fetcher's counter: the value reaches 451, then restarts at 1.
        if (counter > 450) resetCounters()

        counter++
    }

    private var counter: Long = 0

    fun resetCounters() {
        counter = 0
    }

    /**
     * Returns null when disabled, for a null or blank URL, when no strategy hits, or on any
     * exception. Only a returned resource advances the counter, and only if updateCounter is true.
     */
    fun actionSimpleInject(
        injectType: HlsInjectType,
        srcUrl: String?,
        srcHeaders: Map<String, String> = mapOf(),
        updateCounter: Boolean = true
    ): LiveResource? {
        if (!enable) return null

        try {
            if (srcUrl.isNullOrBlank()) return null
            // filter by Type, config, country
            // choose
            val mgr = this
            val strategy = filterByType(ParamsManager.hlsStrategies, injectType)
                .find { it.simpleUrlInject?.isJudgeHit(srcUrl) == true }

            if (strategy == null) return null
            LogUtils.d(TAG, "actionSimpleInject# srcUrl: $srcUrl, srcHeaders: $srcHeaders")
            LogUtils.d(TAG, "actionSimpleInject found $strategy")

            val simpleInj = strategy.simpleUrlInject!!
            // url
            val url = simpleInj.replaceUrl(srcUrl)
            LogUtils.d(TAG, "inject url $url")

            // headers
            val headers = mgr.calcRBHeaders()
            // The map ignores case, so later entries replace earlier ones whatever their casing.
            // Caller headers override the base headers, the strategy's extraHeaders override both,
            // and a random user agent overrides all three.
            headers.putAll(srcHeaders)
            headers.putAll(simpleInj.extraHeaders)
            if (simpleInj.isRandomUA) {
                val rdUA = UAUtils.INSTANCE.getRandomUserAgent()
                if (rdUA != null) {
                    headers["user-agent"] = rdUA
                }
            }

            // resource
            val resource = LiveResource(url, headers.toImmutableMap())
            LogUtils.d(TAG, "actionSimpleInject: $resource")

            if (updateCounter) mgr.updateCounter()
            return resource
        } catch (e: Throwable) {
            LogUtils.e(TAG, "actionSimpleInject error", e)
            return null
        }
    }

    /**
     * Matches a strategy exactly like actionSimpleInject but rewrites with souUrl, which may give
     * null. A null result makes getSegInfo fall back to the simple rewrite.
     */
    fun actionSouInject(
        injectType: HlsInjectType,
        srcUrl: String?,
        srcHeaders: Map<String, String> = mapOf(),
        updateCounter: Boolean = true
    ): LiveResource? {
        if (!enable) return null

        try {
            if (srcUrl.isNullOrBlank()) return null
            // filter by Type, config, country
            // choose
            val mgr = this
            val strategy = filterByType(ParamsManager.hlsStrategies, injectType)
                .find { it.simpleUrlInject?.isJudgeHit(srcUrl) == true }

            if (strategy == null) return null
            LogUtils.d(TAG, "actionSouInject# srcUrl: $srcUrl, srcHeaders: $srcHeaders")
            LogUtils.d(TAG, "actionSouInject# found $strategy")

            val simpleInj = strategy.simpleUrlInject!!
            // url
            val url = simpleInj.souUrl(srcUrl)
            if (url == null) return null
            LogUtils.d(TAG, "actionSouInject# url $url")

            // headers
            val headers = mgr.calcRBHeaders()
            headers.putAll(srcHeaders)
            headers.putAll(simpleInj.extraHeaders)
            if (simpleInj.isRandomUA) {
                val rdUA = UAUtils.INSTANCE.getRandomUserAgent()
                if (rdUA != null) {
                    headers["user-agent"] = rdUA
                }
            }

            // resource
            val resource = LiveResource(url, headers.toImmutableMap())
            LogUtils.d(TAG, "actionSouInject: $resource")

            if (updateCounter) mgr.updateCounter()
            return resource
        } catch (e: Throwable) {
            LogUtils.e(TAG, "actionSouInject error", e)
            return null
        }
    }

    /**
     * The layers apply in order: configured rbHeaders, then user-agent forced to AppUtils.rbUA(),
     * then referer/origin from the iframe config. They are copied into a case-insensitive map, so
     * a configured "User-Agent" and the forced "user-agent" collapse into one entry that holds the
     * later value.
     */
    fun calcRBHeaders(): TreeMap<String, String> {
        val rbHeaders = mutableMapOf<String, String>().apply {
            putAll(ParamsManager.p2pConfigV3.getBasicConfig().rbHeaders)
        }
        // user-agent
        rbHeaders["user-agent"] = AppUtils.rbUA()
        // iframe domains
        val iframeHeaders = getPlayerHeadersByIframe()

        val headers: TreeMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
        headers.putAll(rbHeaders)
        headers.putAll(iframeHeaders)
        LogUtils.d(TAG, "calcRBHeaders()# \t$headers")
        return headers
    }

    fun getPlayerHeadersByIframe(): Map<String, String> {
        val headers: MutableMap<String, String> = mutableMapOf()
        try {
            val config: RBWebClientConfig? = ParamsManager.rbWebClient["trd"]
            config?.let {
                // iframePlayerDomains
                it.iframePlayerDomains?.firstOrNull()?.let { host ->
                    var rHost: String = host.trim()
                    if (!rHost.startsWith("http")) {
                        rHost = "https://$rHost"
                    }
                    headers["referer"] = "$rHost/"
                    headers["origin"] = rHost
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getPlayerHeadersByIframe error", e)
        }
        return headers
    }
}
