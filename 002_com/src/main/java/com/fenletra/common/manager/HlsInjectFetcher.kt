/*
 * Rewrites a live stream segment request through HlsInjectManager and fetches the rewritten
 * resource, with one retry and a failure cooldown. hlsInject asks getSegInfo for a LiveResource,
 * trying the sou rule first and the simple rule second, then passes it to tryGetSeg, which calls
 * getHlsInjectSegOnce up to twice. Each fetch goes through the caller's interceptor chain when one
 * is given, or through a client built from the shared one. A failed fetch starts a 60 second
 * cooldown in which getSegInfo refuses every URL. The counter and successCounter fields feed the
 * status line and the couldBeInjected check.
 */
package com.fenletra.common.manager

import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.model.entity.HlsInjectType
import com.fenletra.common.model.entity.LiveResource
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.HttpUtils
import com.fenletra.common.utils.LogUtils

import java.sql.Timestamp
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import okhttp3.ConnectionPool
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

object HlsInjectFetcher {

    private const val TAG = "[hlsij]"

    // operation configs
    val fetchTimeout = 4.0 // 单次请求超时（秒）
    /**
     * Cooldown length in seconds; actionCoolDown turns it into milliseconds, so 60 becomes 60000.
     */
    val failedCd = 60 // 失败后的冷却时间
    /**
     * 404 is accepted too, so a 404 reply is returned to the caller as a success rather than
     * triggering a retry or the cooldown.
     */
    val validHttpCodes = listOf(200, 206, 404)
    val retryRspTimeFactor = 0.5 // 如果一次尝试耗时超过超时时间的该比例，则不再重试
    val maxRetryTimes = 1

    /**
     * Wall-clock epoch millis until which getSegInfo returns null; 0 means no cooldown is active.
     */
    private var coolDownTime = 0L

    /**
     * The pool is kept in a field so getHlsInjectSegOnce can log its connection count; clients
     * derived with newBuilder keep using it.
     */
    private val connectionPool = ConnectionPool(2, 90L, TimeUnit.SECONDS)
    private val httpClient: OkHttpClient = OkCompat.actions(OkHttpClient().newBuilder()).apply {
        followRedirects(true)
        followSslRedirects(true)
        connectionPool(connectionPool)
        retryOnConnectionFailure(true)
        connectTimeout(12L, TimeUnit.SECONDS)
        readTimeout(15L, TimeUnit.SECONDS)
        writeTimeout(15L, TimeUnit.SECONDS)
    }.build()

    /**
     * Counts fetch attempts and wraps to 0 once past 450; couldBeInjected needs it above 2.
     */
    private var counter: Long = 0L
    private var successCounter: Long = 0L


    /**
     * Clearing the counters here means couldBeInjected stays false after a cooldown until at least
     * three new fetch attempts have been made.
     */
    private fun actionCoolDown() {
        coolDownTime = System.currentTimeMillis() + failedCd * 1000
        reset()
        LogUtils.d(TAG, "actionCoolDown to ${Timestamp(coolDownTime)}")
    }


    private val enable: Boolean
        get() = HlsInjectManager.enable

    /**
     * Makes one fetch with timeoutMillis applied to connect, read and write, and returns null for
     * a disallowed status code or any exception. sortId is only used in log lines.
     */
    private fun getHlsInjectSegOnce(
        chain: Interceptor.Chain?,
        resource: LiveResource,
        sortId: Int,
        timeoutMillis: Long
    ): Response? {
        val url = resource.url
        val startTime = System.currentTimeMillis()

        // The check runs before the increment, so the counter climbs to 451 and then restarts at
        // 1.
        if (counter > 450) reset()
        counter++

        var response: Response? = null
        return try {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.headers(resource.headers.toHeaders())
            val newRequest = requestBuilder.build()
            if (chain != null) {
                val timeout = timeoutMillis.toInt()
                response = chain
                    .withConnectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(timeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(timeout, TimeUnit.MILLISECONDS)
                    .proceed(newRequest)
            } else {
                val clientBuilder = OkCompat.actions(httpClient.newBuilder())
                clientBuilder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                clientBuilder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                clientBuilder.writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                response = clientBuilder.build()
                    .newCall(newRequest)
                    .execute()
            }

            val code = response.code
            val cdnStatus = HttpUtils.run { response.getCdnCacheStatus() }
            val ray = HttpUtils.run { response.getRay() }
            val cnnCount = connectionPool.connectionCount()

            // The response is closed before returning null so its connection goes back to the
            // pool.
            if (code !in validHttpCodes) return null.also { response.close() }

            val len = response.body?.contentLength() ?: -1L
            // contentLength is -1 when the length is unknown, for example with chunked transfer.
            // The body is then read fully into memory and rebuilt so that a real length is known,
            // which hlsInject later reports.
            if (len == -1L) { // 长度未知，重建响应体
                val newBody = response.body!!.bytes().toResponseBody(response.body!!.contentType())
                val contentType = newBody.contentType()
                val realLen = newBody.contentLength()
                LogUtils.d(
                    TAG,
                    "<== [$counter-$sortId]HlsInjectSeg-fix [${code}] ${System.currentTimeMillis() - startTime}ms $cdnStatus $ray, cnc $cnnCount, timeout: $timeoutMillis, $url --> $contentType, $realLen"
                )
                val responseBuilder = response.newBuilder()
                responseBuilder.body(newBody)
                response = responseBuilder.build()

                successCounter++
            } else {
                LogUtils.d(
                    TAG,
                    "<== [$counter-$sortId]HlsInjectSeg-normal [${code}] ${System.currentTimeMillis() - startTime}ms $cdnStatus $ray, len:$len, cnc $cnnCount, timeout: $timeoutMillis, $url"
                )

                successCounter++
            }

            response
        } catch (e: Throwable) {
            val log =
                "[$counter-$sortId] getHlsInjectSeg failed ${System.currentTimeMillis() - startTime}ms for url: $url"
            LogUtils.e(TAG, log, e)
            try {
                // Closes any response left open by a failure after proceed or execute returned,
                // such as while the body was being read.
                response?.close()
            } catch (ignore: Throwable) {
            }
            null
        }
    }


    /**
     * Returns null while disabled or during cooldown. Otherwise the sou rewrite wins over the
     * simple rewrite. Each of these manager calls uses its default updateCounter, so a successful
     * match also advances the manager's own counter.
     */
    private fun getSegInfo(url: String?, mapHeaders: Map<String, String> = mapOf()): LiveResource? {
        val enable = enable
        if (!enable) {
            return null
        }

        // CoolDown
        val isCoolDown = isCoolDown()
        if (isCoolDown) {
            LogUtils.d(
                TAG,
                "hlsInject skip, coolDown to ${Timestamp(coolDownTime)} => $url"
            )
            return null
        }

        val mgr = HlsInjectManager

        // souInject
        val hlsInj = mgr.actionSouInject(HlsInjectType.SEGMENT_SOU_INJECT, url, mapHeaders)
        hlsInj?.let { return it }

        // segSimpleInject
        val simpleInj = mgr.actionSimpleInject(
            HlsInjectType.SEGMENT_SIMPLE_INJECT,
            url,
            mapHeaders
        )
        return simpleInj
    }

    private fun isCoolDown(): Boolean {
        return System.currentTimeMillis() < coolDownTime
    }

    /**
     * With fetchTimeout 4.0 each attempt gets 4000 ms and the retry cutoff is 2000 ms. If the
     * first attempt fails after 500 ms, a second attempt runs; if it fails after 3000 ms, null is
     * returned at once. There are at most two attempts in total.
     */
    private fun tryGetSeg(chain: Interceptor.Chain?, resource: LiveResource): Response? {
        var response: Response?
        val maxRetryTimes = HlsInjectFetcher.maxRetryTimes + 1

        val timeoutMillis = ceil(fetchTimeout * 1000).toLong()
        val maxSlotTimeLimit = (timeoutMillis * retryRspTimeFactor)
        for (i in 0 until maxRetryTimes) {
            val startTime = System.currentTimeMillis()
            response = getHlsInjectSegOnce(chain, resource, i, timeoutMillis)
            if (response != null) return response

            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed > maxSlotTimeLimit) return null // 不再重试
        }
        return null
    }

    // 清理没用的连接
    fun cleanConnectionPool() {
        try {
            httpClient.connectionPool.evictAll()
        } catch (t: Throwable) {
            LogUtils.e("cleanConnectionPool#$TAG", "cleanConnectionPool failed", t)
        }
    }

    /**
     * The counter > 2 test is checked first. getSegInfo still builds a full LiveResource and
     * advances the manager's counter, even though the caller only needs the answer.
     */
    fun couldBeInjected(url: String): Boolean {
        return counter > 2 && getSegInfo(url) != null
    }

    /**
     * Returns null both when no strategy matches and when fetching fails. Only a failed fetch
     * starts the cooldown and sends a failure report.
     */
    fun hlsInject(
        chain: Interceptor.Chain?,
        url: String,
        headers: Map<String, String> = mapOf()
    ): Response? {
        return try {
            val resource = getSegInfo(url, headers) ?: return null
            val response = tryGetSeg(chain, resource)
            if (response == null) {
                actionCoolDown()

                GA.current()?.reportHlsInjectSegment(false)
            } else {
                // The reported size is the body length, or 0 when there is no body; a rebuilt body
                // always has a known length here.
                GA.current()?.reportHlsInjectSegment(true, response.body?.contentLength() ?: 0)
            }
            response
        } catch (e: Throwable) {
            val log = "hlsInject failed for url: $url"
            LogUtils.e(TAG, log, e)
            null
        }
    }

    fun reset() {
        counter = 0
        successCounter = 0
    }

    /**
     * Returns an empty string when the feature is disabled. Otherwise the line shows
     * enable/not-in-cooldown and successes/attempts since the last reset.
     */
    fun hlsInjectSimpleInfo(): String {
        val enable = enable
        val strategyEnable = !isCoolDown()
        val bypassWhenHLSInject =
            ParamsManager.p2pConfigV3.getBasicConfig().appPPSettings.bypassWhenHLSInject
        val allRequestCount = counter
        val successCount = successCounter
        if (!enable) return ""
        return "\n# HLSInject:  enable: $enable/$strategyEnable  bypassWhenHLSInject:$bypassWhenHLSInject  counter: $successCount/$allRequestCount  \t "
    }
}
