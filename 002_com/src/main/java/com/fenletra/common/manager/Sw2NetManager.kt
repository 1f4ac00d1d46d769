/*
 * Routes HTTP calls through a fallback proxy when the direct call fails, and picks working P2P
 * announce and signal servers, but only while a region check says the feature is on. request is
 * the entry point. It makes the direct call unless the domain is marked, marks the domain when
 * that call fails, and then makes up to three proxy attempts through requestOnce, which gets its
 * proxy from getProxy. getProxy reuses a cached choice or health-checks a shuffled proxy list. All
 * marks and caches are expiry timestamps stored as strings in MemConfig under keys prefixed with
 * TAG minus its brackets.
 */
package com.fenletra.common.manager

import com.google.gson.Gson
import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.utils.HttpUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.MemConfig
import com.fenletra.common.utils.NetworkUtils
import com.fenletra.common.utils.RBCrypto

import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

object Sw2NetManager {
    /**
     * TAG is also used with its first and last characters removed, so "[Sw2Net]" gives "Sw2Net",
     * as the prefix for every MemConfig key and for the cache directory name.
     */
    private const val TAG = "[Sw2Net]"
    private const val isEnable = true
    /**
     * The selected proxy and its expiry are kept under two keys that cacheSelectedProxy and
     * clearCachedProxy always write or remove together.
     */
    private const val PROXY_CACHE_KEY = "Sw2Net-proxy-selected"
    private const val PROXY_CACHE_EXPIRED_KEY = "Sw2Net-proxy-selected-expired"
    private const val PROXY_CACHE_VALID_DURATION = 2 * 60 * 1000L // 2分钟有效期
    private const val FALLBACK_CACHE_DURATION = 10 * 60 * 1000L // 10分钟fallback缓存
    private const val PROXY_STATUS_INVALID_DURATION = 15 * 60 * 1000L // 代理状态无效缓存时间：15分钟

    /**
     * Null means the region check has not run yet. getEnable fills it in, and getProxy forces it
     * to false when no proxy passes. Nothing here sets it back to null, so a false value lasts for
     * the rest of the process.
     */
    private var isLatestEnable : Boolean? = null
    private val connectionPool: ConnectionPool = ConnectionPool(2, 90, TimeUnit.SECONDS)
    /**
     * This client is used only by the health probes. Direct and proxied requests go through the
     * caller's chain instead, so its timeouts and cache do not apply to them.
     */
    private val httpClient: OkHttpClient = OkCompat.actions(OkHttpClient().newBuilder())
        .apply {
            followRedirects(false)
            followSslRedirects(true)
            connectionPool(this@Sw2NetManager.connectionPool)
            retryOnConnectionFailure(true)
            // 连接超时12秒，读写超时15秒
            connectTimeout(12, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            writeTimeout(15, TimeUnit.SECONDS)
            // 150MB 请求缓存
            cache(Cache(File(ResManager.context.cacheDir, "${TAG.substring(1, TAG.length-1)}-req-cache"), 150L * 1024 * 1024))
        }.build()

    /**
     * When the network looks disconnected this returns false without filling isLatestEnable, so an
     * offline moment never fixes the result. Otherwise appRegions is split on commas and matched
     * exactly: "US,GB" with country "GB" gives true.
     */
    private fun getEnable(): Boolean {
        if (!NetworkUtils.isNetworkConnectedCached()) return false
        val enable = isLatestEnable
        if (enable != null) {
            return enable
        }

        val userInfo = GlobalManager.getUserInfoOrDef()
        val sw2Config = ParamsManager.commonWebSw2.isSw2NetEnable()
        val appRegions = sw2Config.getAppRegions()
        val enableRegions = appRegions.split(',')
        isLatestEnable = userInfo.country in enableRegions
        LogUtils.d(TAG, "update getEnable, enableRegions:[${appRegions}], country:${userInfo.country} => $isLatestEnable")
        return isLatestEnable!!
    }

    /**
     * 解析p2p公告URL列表，找到可用的地址
     * @param regionalUrls 预设的地区公告URL列表
     * @return 可用的p2pAnnounce URL，如果都不可用则返回null
     */
    fun getAvailableP2pAnnounce(regionalUrls: List<String>): String? {
        // Each regional URL is made to end in "/v1": "host/" becomes "host/v1", and "host/v1" is
        // kept as it is. Fallback proxies always get "/v1" appended and are added only while
        // getEnable is true.
        val autoUrls = ArrayList<String>()
        regionalUrls.forEach{
            if (it.isNotEmpty()) autoUrls.add(if (it.endsWith("/v1")) it else "${it.trimEnd('/')}/v1")
        }
        if (getEnable()) {
            ParamsManager.commonWebSw2.fallbackProxies.forEach{
                if (it.isNotEmpty()) autoUrls.add("${it.trimEnd('/')}/v1")
            }
        }
        // 如果没有候选URL，返回null
        if (autoUrls.isEmpty()) {
            LogUtils.w(TAG, "getAvailableP2pAnnounce: no candidate URLs available")
            return null
        }

        // regionalUrls前n个url保持在头部不打乱，其余随机排序
        val shuffleStart = regionalUrls.size
        if (autoUrls.size > shuffleStart) {
            val fixedUrls = autoUrls.take(shuffleStart)
            val unusedUrls = autoUrls.drop(shuffleStart)
            val shuffledUnusedUrls = unusedUrls.shuffled()
            autoUrls.clear()
            autoUrls.addAll(fixedUrls)
            autoUrls.addAll(shuffledUnusedUrls)
        }

        LogUtils.d(TAG, "getAvailableP2pAnnounce: testing candidates: ${autoUrls}")

        // 串行测试每个URL，逐个尝试直到找到第一个可用的地址
        for (baseUrl in autoUrls) {
            // Probes run one at a time on the calling thread, each bounded by the client timeouts.
            // The first URL that passes wins and the rest are never contacted.
            val isAvailable = checkP2pAnnounceHealth(baseUrl)
            if (isAvailable) {
                LogUtils.d(TAG, "getAvailableP2pAnnounce: found available announce: $baseUrl")
                return baseUrl
            }
        }

        LogUtils.w(TAG, "getAvailableP2pAnnounce: no available announce found")
        return null
    }

    /**
     * 发送请求到/channel接口，检查p2pAnnounce健康状态
     * @param baseUrl 基础URL
     * @return true表示可用，false表示不可用
     */
    private fun checkP2pAnnounceHealth(baseUrl: String): Boolean {
        // Any exception, such as an unreachable host or bad URL, turns into false so the caller's
        // loop moves on to the next candidate.
        try {
            val channelUrl = "${baseUrl.trimEnd('/')}/channel"

            val requestBuilder = Request.Builder()
            requestBuilder.url(channelUrl)
            val request = requestBuilder.build()
            val response = httpClient.newCall(request).execute()
            val isHealthy = response.isSuccessful
            LogUtils.d(TAG, "checkP2pAnnounceHealth: $baseUrl -> $isHealthy (code: ${response.code})")

            response.closeQuietly()
            return isHealthy

        } catch (e: Exception) {
            LogUtils.w(TAG, "checkP2pAnnounceHealth: $baseUrl failed", e)
            return false
        }
    }

    /**
     * 检查TBC URL列表，找到可用的p2pSignal地址
     * @param tbcList TBC URL列表
     * @return 可用的p2pSignal URL（wss://格式），如果都不可用则返回null
     */
    fun getAvailableP2pSignal(tbcList: List<String>): String? {
        // 从tbc urls提取域名，过滤空值
        val hostnames = ArrayList<String>()
        tbcList.forEach { tbcUrl ->
            if (tbcUrl.isNotEmpty()) {
                val hostname = extractHostnameFromUrl(tbcUrl)
                if (hostname.isNotEmpty()) {
                    hostnames.add(hostname)
                }
            }
        }

        // 如果没有候选URL，返回null
        if (hostnames.isEmpty()) {
            LogUtils.w(TAG, "getAvailableP2pSignal: no candidate URLs available")
            return null
        }

        LogUtils.d(TAG, "getAvailableP2pSignal: testing candidates: $hostnames")

        // 串行测试每个URL，逐个尝试直到找到第一个可用的地址
        for (baseUrl in hostnames) {
            val isAvailable = checkP2pSignalHealth(baseUrl)
            if (isAvailable) {
                val signalUrl = "wss://$baseUrl"
                LogUtils.d(TAG, "getAvailableP2pSignal: found available signal: $signalUrl")
                return signalUrl
            }
        }

        LogUtils.w(TAG, "getAvailableP2pSignal: no available signal found")
        return null
    }


    /**
     * 发送请求到favicon.ico接口，检查p2pSignal健康状态
     * @param baseUrl 域名
     * @return true表示可用(404)，false表示不可用
     */
    private fun checkP2pSignalHealth(baseUrl: String): Boolean {
        try {
            // The probe always uses HTTPS to the bare host, whatever scheme the original entry
            // had.
            val faviconUrl = "https://$baseUrl/favicon.ico?id=healthy-check&p=web&v=2.14.2&c=1"
            val requestBuilder = Request.Builder()
            requestBuilder.url(faviconUrl)
            val request = requestBuilder.build()
            val response = httpClient.newCall(request).execute()
            val isHealthy = response.code == 404 // 期望返回404状态码
            LogUtils.d(TAG, "checkP2pSignalHealth: $baseUrl -> $isHealthy (code: ${response.code})")

            response.closeQuietly()
            return isHealthy

        } catch (e: Exception) {
            LogUtils.w(TAG, "checkP2pSignalHealth: $baseUrl failed", e)
            return false
        }
    }

    /**
     * 从URL中提取域名
     * @param url 完整的URL，例如 wss:// 开头的地址
     * @return 域名，解析失败返回空字符串
     */
    private fun extractHostnameFromUrl(url: String): String {
        return try {
            // If the string has no host, for example "host/path" with no scheme, uri.host is null
            // and the empty result makes getAvailableP2pSignal drop the entry.
            val uri = URI(url.replace("wss://", "https://"))
            uri.host ?: ""
        } catch (e: Exception) {
            LogUtils.w(TAG, "extractHostnameFromUrl: failed to parse hostname from $url", e)
            ""
        }
    }

    /**
     * 从URL中提取域名
     */
    private fun getDomainFromUrl(url: String): String {
        return try {
            val uri = URI(url)
            // Unlike extractHostnameFromUrl, this falls back to the whole URL. The fallback key is
            // then per URL rather than empty, so unparseable URLs never share one mark.
            uri.host ?: url
        } catch (e: Exception) {
            LogUtils.w(TAG, "getDomainFromUrl: failed to parse domain from $url", e)
            url
        }
    }

    fun request(chain: Interceptor.Chain, customReq: Request? = null): Response {
        // customReq, when given, is used for the direct calls made here and for the proxy
        // attempts made through requestOnce.
        val request = customReq ?: chain.request()
        // When the feature is off, the call passes straight through and its exceptions reach the
        // caller unchanged.
        if (!getEnable()) return chain.proceed(request)
        val originalUrl = request.url.toString()
        val domain = getDomainFromUrl(originalUrl)

        // 1. 先检查domain是否在fallback缓存中，如果不在则尝试原始请求
        // 2.如果不在缓存中尝试原始URL，如果失败则标记domain进入fallback一段时间（10分钟）
        // 3.如果已经在fallback缓存中，直接重试3次
        // 4.都失败使用原始请求

        val shouldFallback = shouldUseFallback(domain)
        // A domain that is already marked skips the direct call entirely and goes straight to the
        // proxy attempts.
        if (!shouldFallback) {
            try {
                val response = chain.proceed(request)
                HttpUtils.run { response.log(TAG, "${TAG.substring(1, TAG.length-1)}-REQ-ORI", originalUrl) }
                return response
            } catch (e: Exception) {
                // Cancellation is rethrown before the domain is marked, so a cancelled call never
                // pushes its domain into fallback or starts proxy retries.
                if (e is IOException && e.message?.contains("Canceled") == true) {
                    LogUtils.d(TAG, "request: ignoring IOException: Canceled for ori-url: $originalUrl")
                    throw e
                }
                LogUtils.w(TAG, "request: original request failed with exception for ori-url: $originalUrl", e)
                // Once marked, every request to this domain skips the direct call until the mark
                // expires. This request goes on to the retries below.
                markDomainForFallback(domain)
            }
        }

        // 重试3次
        repeat(3) { attempt ->
            try {
                // requestOnce returns null only after it has cleared the cached proxy, so each
                // retry picks a proxy afresh. When no proxy exists it returns the direct response
                // itself, which ends the loop on the first attempt.
                val response = requestOnce(chain, request)
                if (response != null) return response
            } catch (e: Exception) {
                if (e is IOException && e.message?.contains("Canceled") == true) {
                    LogUtils.d(TAG, "request: IOException: Canceled during fallback for url: $originalUrl, terminating retries")
                    throw e
                }
                LogUtils.w(TAG, "request: fallback attempt ${attempt + 1} failed for url: $originalUrl", e)
            }
        }

        // After three failed attempts, the last resort is a plain direct call whose exceptions are
        // not caught here.
        return chain.proceed(request)
    }

    private fun shouldUseFallback(domain: String): Boolean {
        val cacheKey = "${TAG.substring(1, TAG.length-1)}-fallback-$domain"
        // A missing key reads as 0, so an unmarked domain never falls back. Expired entries are
        // not removed; they simply stop comparing as future times.
        val expireTime = MemConfig.getLong(cacheKey, 0L)
        return System.currentTimeMillis() < expireTime
    }

    private fun markDomainForFallback(domain: String) {
        val cacheKey = "${TAG.substring(1, TAG.length-1)}-fallback-$domain"
        val expireTime = System.currentTimeMillis() + FALLBACK_CACHE_DURATION
        MemConfig.set(cacheKey, expireTime.toString())
        LogUtils.d(TAG, "markDomainForFallback: marked domain=$domain for fallback until $expireTime")
    }

    /**
     * The target URL always comes from the given request, which is also the request placed back
     * into the returned response.
     */
    private fun requestOnce(chain: Interceptor.Chain, request: Request): Response? {
        val originalUrl = request.url.toString()

        try {
            // 获取可用代理
            val selectedProxy = getProxy()

            if (selectedProxy == null) {
                LogUtils.w(TAG, "requestOnce: no proxy available for url: $originalUrl")
                return chain.proceed(request)
            }

            // 构建代理URL
            val encodedTargetUrl = URLEncoder.encode(RBCrypto.bruEncode(originalUrl), "UTF-8")
            val proxyUrl = "${selectedProxy}/g/collect?v=2&dl=${encodedTargetUrl}"
            val requestBuilder = request.newBuilder()
            requestBuilder.url(proxyUrl)
            val newRequest = requestBuilder.build()
            // 发送代理请求，响应中的request替换为原始请求
            val responseBuilder = chain.proceed(newRequest).newBuilder()
            responseBuilder.request(request)
            val response = responseBuilder.build()
            HttpUtils.run { response.log(TAG, "${TAG.substring(1, TAG.length-1)}-REQ-Proxy", originalUrl, proxyUrl) }
            return response
        }catch (e: Exception) {
            // 处理特定异常
            if (e is IOException && e.message?.contains("Canceled") == true) {
                LogUtils.d(TAG, "requestOnce: IOException: Canceled for url: $originalUrl, terminating retries")
                throw e
            }
            // 代理失败，清除缓存
            LogUtils.e(TAG, "requestOnce: non-HTTP error occurred for url: $originalUrl, clearing cached proxy", e)
            // Any failure other than cancellation clears the cached proxy, including a failure of
            // the direct call made when no proxy was found, so the next attempt runs selection
            // again.
            clearCachedProxy()
            return null
        }
    }

    private fun checkProxyHealth(proxyUrl: String): Boolean {
        return try {
            val healthUrl = "$proxyUrl/health"
            val requestBuilder = Request.Builder()
            requestBuilder.url(healthUrl)
            val request = requestBuilder.build()

            val response = httpClient.newCall(request).execute()

            // 判断：healthy [200] 且 返回值[.]
            val success = response.isSuccessful && response.code == 200 && response.body?.string() == "."
            LogUtils.d(TAG, "checkProxyHealth: $proxyUrl -> $success (code: ${response.code})")
            response.close()
            return success
        } catch (e: Exception) {
            LogUtils.w(TAG, "checkProxyHealth: $proxyUrl failed", e)
            return false
        }
    }


    private fun getProxy(): String? {
        if (!getEnable()) {
            LogUtils.d(TAG, "getProxy: Sw2Net is disabled")
            return null
        }

        val fallbackProxies = ParamsManager.commonWebSw2.fallbackProxies
        if (fallbackProxies.isEmpty()) {
            LogUtils.d(TAG, "getProxy: fallbackProxies is empty")
            return null
        }

        // 1. 检查缓存的代理
        val cachedProxy = getCachedProxy(fallbackProxies)
        if (cachedProxy != null) {
            return cachedProxy
        }

        // 2. 遍历代理列表（随机排序），获取可用代理
        val shuffledProxies = fallbackProxies.shuffled()
        LogUtils.d(TAG, "getProxy: shuffled proxies: $shuffledProxies")
        for (proxyUrl in shuffledProxies) {
            // The check is repeated on every pass because getEnable turns false as soon as the
            // network looks disconnected, which stops probing partway through the list.
            if (!getEnable()) {
                LogUtils.d(TAG, "getProxy: Sw2Net is disabled, skip check proxy.")
                return null
            }
            // 跳过被标记为不可用的代理
            if (isProxyMarkedAsUnavailable(proxyUrl)) {
                LogUtils.d(TAG, "getProxy: skipping unavailable proxy: $proxyUrl")
                continue
            }

            // 检查代理是否可用
            if (checkProxyHealth(proxyUrl)) {
                LogUtils.d(TAG, "getProxy: found available proxy: $proxyUrl")
                cacheSelectedProxy(proxyUrl)
                return proxyUrl
            } else {
                // 标记不可用代理
                markProxyAsUnavailable(proxyUrl)
            }
        }

        LogUtils.w(TAG, "getProxy: no available proxy found")
        // This turns the whole feature off for the process, which also removes the proxy
        // candidates from getAvailableP2pAnnounce.
        isLatestEnable = false
        return null
    }

    /**
     * An expired choice is renewed without a health check while it is still in the configured
     * list. Cached at t, it expires at t+120000; read at t+130000, it gets a new expiry of
     * t+250000. It is dropped only by clearCachedProxy or by being removed from the config.
     */
    private fun getCachedProxy(fallbackProxies: List<String>): String? {
        val selectedProxy = MemConfig.get(PROXY_CACHE_KEY, "")
        // An empty value means nothing is cached, which is also the state clearCachedProxy leaves
        // behind.
        if (selectedProxy.isEmpty()) return null

        val expiredTime = MemConfig.getLong(PROXY_CACHE_EXPIRED_KEY, 0L)
        if (System.currentTimeMillis() < expiredTime) {
            return selectedProxy
        }

        // 缓存过期，检查是否在fallbackProxies中
        if (fallbackProxies.contains(selectedProxy)) {
            LogUtils.d(TAG, "getCachedProxy: cached proxy is in current list, auto extend!")
            cacheSelectedProxy(selectedProxy)
            return selectedProxy
        } else {
            LogUtils.d(TAG, "getCachedProxy: cached proxy is not valid")
            return null
        }
    }

    private fun cacheSelectedProxy(proxyUrl: String) {
        // The expiry is an absolute wall-clock time in milliseconds, stored as a string and read
        // back with MemConfig.getLong.
        val expiredTime = System.currentTimeMillis() + PROXY_CACHE_VALID_DURATION
        MemConfig.set(PROXY_CACHE_KEY, proxyUrl)
        MemConfig.set(PROXY_CACHE_EXPIRED_KEY, expiredTime.toString())
        LogUtils.d(TAG, "cacheSelectedProxy: cached $proxyUrl, expires at $expiredTime")
    }

    private fun clearCachedProxy() {
        MemConfig.remove(PROXY_CACHE_KEY)
        MemConfig.remove(PROXY_CACHE_EXPIRED_KEY)
        LogUtils.d(TAG, "clearCachedProxy: cleared cached proxy")
    }

    private fun markProxyAsUnavailable(proxyUrl: String) {
        // The key embeds the full proxy URL, so the same host written with and without a trailing
        // slash gets separate marks.
        val proxyStatusCacheKey = "${TAG.substring(1, TAG.length-1)}-status-$proxyUrl"
        val expiredTime = System.currentTimeMillis() + PROXY_STATUS_INVALID_DURATION
        // Only status=false is ever written here, and the expiry is set 15 minutes ahead.
        val status = ProxyStatus(status = false, expired = expiredTime)
        val statusJson = Gson().toJson(status)
        MemConfig.set(proxyStatusCacheKey, statusJson)
        LogUtils.d(TAG, "markProxyAsUnavailable: marked $proxyUrl as unavailable until $expiredTime")
    }

    private fun isProxyMarkedAsUnavailable(proxyUrl: String): Boolean {
        val proxyStatusCacheKey = "${TAG.substring(1, TAG.length-1)}-status-$proxyUrl"
        val statusJson = MemConfig.get(proxyStatusCacheKey, "")
        if (statusJson.isEmpty()) return false

        return try {
            val status = Gson().fromJson(statusJson, ProxyStatus::class.java)
            val currentTime = System.currentTimeMillis()

            // The result is true only for a false status that has not expired. Marked at t, the
            // proxy is skipped until t+900000, and a read at exactly t+900000 removes the entry
            // and returns false.
            if (status.status || currentTime >= status.expired) {
                if (currentTime >= status.expired) {
                    MemConfig.remove(proxyStatusCacheKey)
                }
                false
            } else {
                true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "isProxyMarkedAsUnavailable: error parsing status", e)
            // An unparseable entry is removed and treated as available, so bad data costs at most
            // one extra health check.
            MemConfig.remove(proxyStatusCacheKey)
            false
        }
    }


    fun sw2SimpleInfo(): String {
        val proxyInfo = MemConfig.get(PROXY_CACHE_KEY, "-")
        // Calling getEnable here may run and cache the region check as a side effect. "-" is shown
        // when no proxy is cached.
        return "\n# ${TAG.substring(1, TAG.length-1)}: ${getEnable()}/${proxyInfo} \t "
    }


    /**
     * Gson stores instances in MemConfig as JSON, so renaming a field makes entries that are
     * already stored read with default values.
     */
    data class ProxyStatus(
        val status: Boolean,
        val expired: Long
    )
}
