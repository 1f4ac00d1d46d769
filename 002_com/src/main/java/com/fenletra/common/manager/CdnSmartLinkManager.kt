/*
 * Fetches a media request again from alternative URLs carried in its own query parameters, and
 * backs off when that fails. In cslInject, getCslSegment checks the switch, the URL prefix list
 * and the cool-down, then decodes _ctump, _ctuph and _ctutt into a CslSegment. tryGetSeg then
 * tries its URLs through getCSLSegOnce until one returns a valid response. A failed run sets a
 * cool-down and clears the window counters. lastFailedType persists across calls and shapes the
 * next segment's URL list.
 */
package com.fenletra.common.manager

import com.fenletra.common.constants.Constants
import com.fenletra.common.http.ssl.OkCompat.applyCompat
import com.fenletra.common.model.entity.CslSegment
import com.fenletra.common.model.entity.CslUrl
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.HttpUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.RBCrypto
import java.io.IOException
import java.sql.Timestamp
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.max
import okhttp3.ConnectionPool
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

object CdnSmartLinkManager {
    private val TAG = "[CSL]"
    private const val isEnable = true

    /**
     * This pool is shared by httpClient and every per-call client derived from it, so
     * cleanConnectionPool and the logged cnc value cover all of them. At most 2 idle connections
     * are kept, for 90 s.
     */
    private val connectionPool = ConnectionPool(2, 90, TimeUnit.SECONDS)
    /**
     * Redirects are not followed, so a 3xx reply reaches getCSLSegOnce as-is and passes only if
     * its code is in validHttpCodes. The 5 s timeouts are replaced on each call.
     */
    private val httpClient = OkHttpClient().newBuilder()
        .applyCompat()
        .followRedirects(false)
        .followSslRedirects(true)
        .connectionPool(connectionPool)
        .retryOnConnectionFailure(true)
        .connectTimeout(5000, TimeUnit.MILLISECONDS)
        .readTimeout(5000, TimeUnit.MILLISECONDS)
        .writeTimeout(5000, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Epoch millis until which getCslSegment refuses to inject; 0 means no cool-down.
     */
    private var coolDownTime: Long = 0
    private var lastFailedType: String? = null

    /**
     * Window counters, reset after a failed run or once counter passes 450. The global counters
     * are cleared only by resetAll and are shown in cslSimpleInfo.
     */
    private var counter: Long = 0
    private var successCounter: Long = 0

    private var globalCounter: Long = 0
    private var globalSuccessCounter: Long = 0

    private val enable: Boolean
        get() = ParamsManager.getCSLConfig().enable


    private val isCoolDown: Boolean
        get() = System.currentTimeMillis() < this.coolDownTime

    private fun actionCoolDown() {
        val ctuFailedCd = ParamsManager.getCSLConfig().ctuFailedCd
        // ctuFailedCd is in seconds: a value of 30 blocks injection until 30000 ms from now.
        this.coolDownTime = System.currentTimeMillis() + (ctuFailedCd * 1000)
        reset()
        LogUtils.d(TAG, "actionCoolDown to ${Timestamp(this.coolDownTime)}")
    }

    fun reset() {
        counter = 0
        successCounter = 0
    }

    fun resetAll() {
        reset()
        globalCounter = 0
        globalSuccessCounter = 0
    }

    /**
     * 尝试对这个url做CSL替换
     *
     * @return 可替换时返回CslSegment，否则null
     */
    private fun getCslSegment(originUrl: String): CslSegment? {
        if (!enable) return null
        // Only URLs carrying one of the listed query parameter names (case-sensitive) are candidates.
        if (Constants.INSTANCE.getCSL_QUERY_LIST().none { originUrl.contains(it, ignoreCase = false) }) {
            return null
        }
        if (isCoolDown) {
            LogUtils.d(TAG, "cslInject skip, coolDown to ${Timestamp(coolDownTime)}")
            return null
        }
        val url = originUrl.toHttpUrlOrNull() ?: return null
        return CslSegment.convert(
            url.queryParameter("_ctump")?.let { RBCrypto.bruDecode(it) }?.trim(),
            url.queryParameter("_ctuph")?.let { RBCrypto.bruDecode(it) }?.trim(),
            url.queryParameter("_ctutt")?.let { RBCrypto.bruDecode(it) }?.trim()
        )
    }

    private fun getCSLSegOnce(chain: Interceptor.Chain?, url: CslUrl, headers: Map<String, String>, retryIndex: Int, timeout: Long): Response? {
        val u = url.url
        val startTime = System.currentTimeMillis()
        // The window restarts after 450 attempts, so counter never exceeds 451.
        if (counter > 450L) reset()
        counter += 1
        globalCounter += 1

        var rsp: Response? = null
        try {
            val requestBuilder = Request.Builder()
                .url(u)
                .headers(headers.toHeaders())

            val req = requestBuilder.build()
            // With an interceptor chain, the request goes down that chain with the timeout
            // applied; the chain must be a RealInterceptorChain. Without a chain, a client derived
            // from httpClient is used, sharing its pool.
            rsp = if (chain != null) {
                (chain as RealInterceptorChain)
                    .withConnectTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
                    .withReadTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
                    .withWriteTimeout(timeout.toInt(), TimeUnit.MILLISECONDS)
                    .proceed(req)
            } else {
                httpClient.newBuilder()
                    .applyCompat()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build().newCall(req).execute()
            }

            val code = rsp!!.code
            val cdnStatus = HttpUtils.run { rsp.getCdnCacheStatus() }
            val ray = HttpUtils.run { rsp.getRay() }
            val cc = connectionPool.connectionCount()
            // Only codes listed in validHttpCodes count. Any other code records url.type as
            // lastFailedType, closes the body and yields null.
            val valid = ParamsManager.getCSLConfig().validHttpCodes.contains(code)
            if (!valid) {
                lastFailedType = url.type
                rsp.body?.close()
                return null
            }

            val remoteLen = rsp.body?.contentLength() ?: -1
            // A length of -1 means the length is unknown, for example a chunked body. The whole
            // body is then read into memory with peekBody and attached to a copy of the response,
            // so callers see a known length.
            if (remoteLen == -1L) {
                val peek = rsp.peekBody(Long.MAX_VALUE)
                val contentType = peek.contentType()
                val realLen = peek.contentLength()
                val st = System.currentTimeMillis()
                LogUtils.d(TAG, "<== [$counter-$retryIndex]" + "CSLSeg-fix ${url.type} [$code] ${st - startTime}ms $cdnStatus $ray, cnc $cc, timeout: $timeout, $u --> $contentType, $realLen")
                // peek放到新的rsp内
                val newRsp = rsp.newBuilder().body(peek).build()
                successCounter += 1
                globalSuccessCounter += 1
                return newRsp
            }

            val st = System.currentTimeMillis()
            LogUtils.d(TAG, "<== [$counter-$retryIndex]CSLSeg-normal ${url.type} [$code] ${st - startTime}ms $cdnStatus $ray, len:$remoteLen, cnc $cc, timeout: $timeout, $u")
            successCounter += 1
            globalSuccessCounter += 1
            return rsp

        } catch (t: Throwable) {
            // An IOException with the message Canceled counts as a success and is rethrown, so
            // tryGetSeg stops trying. Every other error marks url.type as failed and returns null.
            val softFailed = t is IOException && t.message == "Canceled"
            val st = System.currentTimeMillis()
            LogUtils.e(TAG, "[$counter-$retryIndex] getCSLSeg failed ${st - startTime}ms for url: $u", t)
            try { rsp?.close() } catch (_: Throwable) {}
            if (softFailed) {
                successCounter += 1
                globalSuccessCounter += 1
                throw t
            }
            lastFailedType = url.type
            return null
        }
    }

    /**
     *  尝试新的url去获取文件
     *  @return 重试成功则返回response，否则返回null
     */
    private fun tryGetSeg(chain: Interceptor.Chain?, cslSeg: CslSegment, headers: Map<String, String> = emptyMap()): Response? {
        val cslConfig = ParamsManager.getCSLConfig()
        // Worked example: maxRetryTimes 2 gives 3 attempts. minFetchTimeout 1.5 and a segment
        // timeout of 2.0 give a 2000 ms fetch timeout. With retryRspTimeFactor 1.5, trying stops
        // after any attempt that took over 3000 ms.
        val maxTryTimes = 1 + cslConfig.maxRetryTimes
        val minFetchTimeout = max(cslConfig.minFetchTimeout, cslSeg.timeout)
        val fetchTimeout = ceil(minFetchTimeout * 1000).toLong()
        val maxSlotTimeLimit = cslConfig.retryRspTimeFactor * fetchTimeout
        val urlList = cslSeg.filterOutLastFailedType(lastFailedType)
        for (rt in 0 until maxTryTimes) {
            val startTime = System.currentTimeMillis()
            // URLs are used round-robin: with 2 URLs, attempts 0, 1 and 2 use indexes 0, 1 and 0.
            // An empty list makes the modulo throw, which cslInject catches, returning null.
            val url = urlList[rt % urlList.size]
            // A cancel's IOException leaves the loop and reaches cslInject.
            val rsp = getCSLSegOnce(chain, url, headers, rt, fetchTimeout)
            // 只用第一个成功的
            if (rsp != null) return rsp
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed > maxSlotTimeLimit) {
                break
            }
        }
        return null
    }

    fun cleanConnectionPool() {
        try {
            httpClient.connectionPool.evictAll()
        } catch (t: Throwable) {
            LogUtils.e("cleanConnectionPool#CSL","cleanConnectionPool failed", t)
        }
    }

    fun couldBeCslInjected(url: String): Boolean {
        // Nothing is reported injectable during the first two attempts of a window, including
        // right after a reset or a cool-down.
        if (counter <= 2) {
            return false
        }
        return getCslSegment(url) != null
    }

    /**
     *  尝试cslInject，
     *  if (enable == false) return null;
     *  if (url not contains meta) return null;
     *  return realResponse
     */
    fun cslInject(chain: Interceptor.Chain?, url: String, headers: Map<String, String> = emptyMap()): Response? {
        try {
            val segment = getCslSegment(url) ?: return null
            val rsp = tryGetSeg(chain, segment, headers)
            // A null result starts the cool-down and clears the window counters before reporting a
            // failure. The success report uses the body's content length, or 0 when there is no
            // body.
            if (rsp == null) {
                actionCoolDown()
                GA.current()?.reportCSLSegment(false)
            } else {
                GA.current()?.reportCSLSegment(true, rsp.body?.contentLength() ?: 0)
            }
            return rsp
        } catch (t: Throwable) {
            // Errors that escape getCSLSegOnce's own handling end as null without starting a
            // cool-down.
            LogUtils.e(TAG,"cslInject failed for url: $url", t)
            return null
        }
    }

    fun cslSimpleInfo(): String {
        val enable = this.enable
        // The report prints !cd, so the cool field reads true when no cool-down is active. gbct is
        // global successes over global attempts.
        val cd = this.isCoolDown
        val basicConfig = ParamsManager.p2pConfigV3.basicConfig
        val bypassWhenCSLInject = basicConfig.appPPSettings.bypassWhenCSLInject
        val report = StringBuilder().apply {
            append("\n# CSL:  enable/cool: ")
                .append(enable)
                .append('/')
                .append(!cd)

            append("  bypassWhenCSL:").append(bypassWhenCSLInject)

            append(" gbct: ").append(globalSuccessCounter)
                .append('/')
                .append(globalCounter)

            append(" \t ")
        }
        return report.toString()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        // @do nothing
    }
}
