package com.fenletra.common.manager

import c7.v_2

import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.model.entity.HlsInjectType
import com.fenletra.common.model.entity.LiveResource
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.HttpUtils
import com.fenletra.common.utils.LogUtils

import java.sql.Timestamp
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import oc.c0_2
import oc.e0_2
import oc.i0_2
import oc.o0_2
import oc.q_2

import uc.f_2

import yc.d

object HlsInjectFetcher {

    private const val TAG = "[hlsij]"

    // operation configs
    val fetchTimeout = 4.0 // 单次请求超时（秒）
    val failedCd = 60 // 失败后的冷却时间
    val validHttpCodes = listOf(200, 206, 404)
    val retryRspTimeFactor = 0.5 // 如果一次尝试耗时超过超时时间的该比例，则不再重试
    val maxRetryTimes = 1

    private var coolDownTime = 0L

    private val connectionPool = q_2(2, 90L, TimeUnit.SECONDS)
    private val httpClient: i0_2 = i0_2(OkCompat.applyCompat(i0_2().a()).apply {
        h = true
        i = true
        b = connectionPool
        f = true
        b(12L, TimeUnit.SECONDS)
        f(15L, TimeUnit.SECONDS)
        h(15L, TimeUnit.SECONDS)
    })

    private var counter: Long = 0L
    private var successCounter: Long = 0L


    private fun actionCoolDown() {
        coolDownTime = System.currentTimeMillis() + failedCd * 1000
        reset()
        LogUtils.d(TAG, "actionCoolDown to ${Timestamp(coolDownTime)}")
    }


    private val enable: Boolean
        get() = HlsInjectManager.enable

    private fun getHlsInjectSegOnce(
        client: c0_2?,
        resource: LiveResource,
        sortId: Int,
        timeoutMillis: Long
    ): o0_2? {
        val url = resource.url
        val startTime = System.currentTimeMillis()

        if (counter > 450) reset()
        counter++

        var response: o0_2? = null
        return try {
            val requestBuilder = v_2(8)
            requestBuilder.D(url)
            requestBuilder.p(d.t(resource.headers))
            val newRequest = requestBuilder.j()
            if (client != null) {
                client as f_2
                val miniTimeout = timeoutMillis.toInt()
                response = client
                    .c(miniTimeout, TimeUnit.MILLISECONDS)
                    .d(miniTimeout, TimeUnit.MILLISECONDS)
                    .e(miniTimeout, TimeUnit.MILLISECONDS)
                    .b(newRequest)
            } else {
                val clientBuilder = OkCompat.applyCompat(httpClient.a())
                clientBuilder.b(timeoutMillis, TimeUnit.MILLISECONDS)
                clientBuilder.f(timeoutMillis, TimeUnit.MILLISECONDS)
                clientBuilder.h(timeoutMillis, TimeUnit.MILLISECONDS)
                response = i0_2(clientBuilder)
                    .b(newRequest)
                    .e()
            }

            val code = response.d
            val cdnStatus = HttpUtils.getCdnCacheStatus(response)
            val ray = HttpUtils.getRay(response)
            val cnnCount = connectionPool.a.e.size

            if (code !in validHttpCodes) return null

            val len = response.g?.c() ?: -1L
            if (len == -1L) { // 长度未知，重建响应体
                val newResponse = response.d()
                val newReq = newResponse.c as e0_2?
                val newUrl = newResponse.b
                LogUtils.d(
                    TAG,
                    "<== [$counter-$sortId]HlsInjectSeg-fix [${code}] ${System.currentTimeMillis() - startTime}ms $cdnStatus $ray, cnc $cnnCount, timeout: $timeoutMillis, $url --> $newReq, $newUrl"
                )
                val responseBuilder = response.c()
                responseBuilder.g = newResponse
                response = responseBuilder.a()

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
                response?.close()
            } catch (ignore: Throwable) {
            }
            null
        }
    }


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

    private fun tryGetSeg(client: c0_2?, resource: LiveResource): o0_2? {
        var response: o0_2?
        val maxRetryTimes = HlsInjectFetcher.maxRetryTimes + 1

        val timeoutMillis = ceil(fetchTimeout * 1000).toLong()
        val retryRedTiem = (timeoutMillis * retryRspTimeFactor)
        for (i in 0 until maxRetryTimes) {
            val startTime = System.currentTimeMillis()
            response = getHlsInjectSegOnce(client, resource, i, timeoutMillis)
            if (response != null) return response

            val costRedTime = System.currentTimeMillis() - startTime
            if (costRedTime > retryRedTiem) return null // 不再重试
        }
        return null
    }

    // 清理没用的连接
    fun cleanConnectionPool() {
        try {
            httpClient.b.a()
        } catch (t: Throwable) {
            LogUtils.e("cleanConnectionPool#$TAG", "cleanConnectionPool failed", t)
        }
    }

    fun couldBeInjected(url: String): Boolean {
        return counter > 2 && getSegInfo(url) != null
    }

    fun hlsInject(
        client: c0_2?,
        url: String,
        headers: Map<String, String> = mapOf()
    ): o0_2? {
        return try {
            val resource = getSegInfo(url, headers) ?: return null
            val response = tryGetSeg(client, resource)
            if (response == null) {
                actionCoolDown()

                GA.current()?.reportHlsInjectSegment(false)
            } else {
                GA.current()?.reportHlsInjectSegment(true, response.g?.c() ?: 0)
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
