package com.fenletra.common.http

import org.robolectric.RuntimeEnvironment
import com.fenletra.common.AppEnv
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.model.entity.HlsInjectType
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.entity.AppEnvParams
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.utils.AppUtils
import com.fenletra.common.utils.RBCrypto
import android.app.Application
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The REST client job: ApiConfig's client against a loopback server standing in for the DATA_API host.
 */
@RunWith(RobolectricTestRunner::class)
// a plain Application: App's start would send its own requests to the loopback server
@Config(application = Application::class)
class ApiConfigTest {
    private val server = MockWebServer()

    private fun start(): Int {
        server.start()
        val app = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(app)
        AppEnv.INSTANCE.setup(app, AppEnvParams("sndapp", false, true, "snd", "APP_KVS/params_test", true,
            "http://127.0.0.1:${server.port}/", "http://127.0.0.1:${server.port}/live/", "http://127.0.0.1/", "", "", "",
            false, "", "", "com.fenletra.app", "3.0.320", 320, true, true, false))
        return server.port
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /** Common params and user info fetched by GlobalManager: every call carries the app's headers, and once
     * the user is known to be in Europe, DATA_API calls go to the EU host the params name. */
    @Test
    fun sendsAppHeadersAndMovesEuRequests() {
        val port = start()
        val params = """{"DATA_API_EU":"http://localhost:$port/",
            "common:p2p:v3":{"basicConfig":{"rbHeaders":{"rb-key":"k1","origin":"https://rb.example"}}},
            "common:web:client":{"trd":{"iframePlayerDomains":["player.example"]}},
            "STINJ":[{"enable":true,"hlsInjectType":3}]}"""
        server.enqueue(MockResponse().setBody(RBCrypto.rot47(params)))
        server.enqueue(MockResponse().setHeader("Ruserinfo", "EU|DE|10.0.0.1"))
        server.enqueue(MockResponse().setHeader("Rtimestampunix", "1700000000"))

        runBlocking { GlobalManager.refreshGlobalInfo().join() }
        assertEquals("DE", GlobalManager.getUserInfoOrDef().country)
        // the params' numbers come back as sent: the numeric inject type is kept
        assertEquals(HlsInjectType.SEGMENT_SOU_INJECT, ParamsManager.hlsStrategies.single().hlsInjectType)
        runBlocking { ApiConfig.createApi(DataAPI::class.java).getCfTimeSync() }

        val paramsReq = server.takeRequest()
        assertEquals("/api/common/params", paramsReq.path)
        assertEquals("127.0.0.1:$port", paramsReq.getHeader("Host"))
        assertEquals(AppUtils.rbUA(), paramsReq.getHeader("user-agent"))
        assertEquals("https://www.streamsite.example", paramsReq.getHeader("origin"))
        val userReq = server.takeRequest()
        assertEquals("/api-cf/user/info", userReq.path)
        assertEquals("k1", userReq.getHeader("rb-key"))
        assertEquals("https://player.example", userReq.getHeader("origin"))
        assertEquals("https://player.example/", userReq.getHeader("referer"))
        val euReq = server.takeRequest()
        assertEquals("/api-cf/common/timesync", euReq.path)
        assertEquals("localhost:$port", euReq.getHeader("Host"))
    }

    /** A cachePriority request is answered from the disk cache while it holds the URL; others go out. */
    @Test
    fun cachePriorityReadsTheCacheFirst() {
        val port = start()
        val url = "http://127.0.0.1:$port/api/match/count"
        server.enqueue(MockResponse().setBody("v1").setHeader("Cache-Control", "max-age=0"))
        server.enqueue(MockResponse().setBody("v2").setHeader("Cache-Control", "max-age=0"))
        fun get(cachePriority: Boolean): String {
            val builder = Request.Builder().url(url)
            if (cachePriority) builder.header("cachePriority", "true")
            return ApiConfig.httpClient.newCall(builder.build()).execute().use { it.body!!.string() }
        }

        assertEquals("v1", get(true))
        assertEquals("v1", get(true))
        assertEquals(1, server.requestCount)
        assertEquals("v2", get(false))
        assertEquals(2, server.requestCount)
    }
}
