package com.fenletra.common.manager

import android.util.Base64
import com.fenletra.common.AppEnv
import com.fenletra.common.constants.Constants
import com.fenletra.common.model.entity.AppEnvParams
import com.fenletra.common.model.entity.RBStreamInfo
import com.fenletra.common.utils.MixedConfig
import com.fenletra.common.utils.RBCrypto
import com.fenletra.data.proto.api.PBUserInfo
import com.fenletra.data.proto.stream.PBDataStream
import com.fenletra.data.proto.stream.PBDataStreamDetailRes
import com.fenletra.data.proto.stream.PBDataStreamOriginalInfo
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.alravo.core.signaling.SignalManager
import com.alravo.sdk.AlraVo
import com.fenletra.common.utils.P2pUtils
import com.fenletra.common.utils.UrlTools
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import standin.DohStandIn
import standin.SignalStandIn
import standin.StandIns
import standin.TrackerStandIn
import java.io.File

/**
 * Stream resolution and the stream client's fallbacks (HLS inject, CDN smart link, the Sw2Net proxy), against a
 * loopback CDN whose answers follow the request path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PPManagerTest {
    private val cdn = MockWebServer()
    private val playlist = "#EXTM3U\n#EXTINF:6.0,\nseg1.ts\n"

    @Before
    fun setUp() {
        cdn.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                return when {
                    path.endsWith(".m3u8") -> MockResponse().setBody(playlist)
                    path.endsWith(".ts") -> MockResponse().setBody(path)
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        cdn.start()
        val app = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(app)
        AppEnv.INSTANCE.setup(app, AppEnvParams("sndapp", false, true, "snd", "APP_KVS/params_test", true,
            cdn.url("/").toString(), cdn.url("/").toString(), "", "", "", "", false, "", "",
            "com.fenletra.app", "3.0.320", 320, true, true, false))
        MixedConfig.set(Constants.KEY_STINJ_ENABLE, "true")
        MixedConfig.set(Constants.RBOP.KEY_COMMON_WEB_SW2, """{"sw2NetEnable":{"appRegions":"DE,US"}}""")
        country("DE")
    }

    @After
    fun stop() {
        cdn.shutdown()
    }

    private fun country(code: String) = MixedConfig.set(Constants.KEY_USER_INFO,
        Base64.encodeToString(PBUserInfo.newBuilder().setContinent("EU").setCountry(code).build().toByteArray(), Base64.NO_WRAP))

    private fun get(client: OkHttpClient, url: String) =
        client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }

    /** Outside the strategy's black list the original source is injected, inside it the RB URL is signed; both play
     * through the P2P engine's local proxy and the app's stream client. */
    @Test
    fun hlsInjectByCountryThenRbPath() {
        MixedConfig.set(Constants.KEY_STINJ, """[{"enable":true,"hlsInjectType":"1","blackCountryCodes":["US"],
            "simpleUrlInject":{"judgePattern":"/origin/","replacePattern":"/origin/","replacement":"/edge/"}}]""")
        PlayerManager.clear()
        PPManager.getInstance().globalInit()
        val original = PBDataStreamOriginalInfo.newBuilder().setUrl(cdn.url("/origin/index.m3u8").toString())
            .putHeaders("referer", "https://origin.example/").build()
        val info = RBStreamInfo(PBDataStreamDetailRes.newBuilder().setStream(PBDataStream.newBuilder()
            .setUrl(RBCrypto.rot47("rb-v1://" + cdn.url("/rb/index.m3u8")))
            .setOriginalInfo(Base64.encodeToString(original.toByteArray(), Base64.NO_WRAP))).build(), null, "sess-1")

        val injected = PPManager.getInstance().hlsInject(info)!!
        assertEquals(cdn.url("/edge/index.m3u8").toString(), injected.sourceUrl)
        assertTrue(injected.playUrl.startsWith("http://127.0.0.1:"))
        assertEquals("#EXTM3U\n#EXT-X-START:TIME-OFFSET=9\n#EXTINF:6.0,\nseg1.ts\n", get(OkHttpClient(), injected.playUrl))
        val fetched = cdn.takeRequest()
        assertEquals("/edge/index.m3u8", fetched.path)
        assertEquals("https://origin.example/", fetched.getHeader("referer"))
        // the stream client sends a playlist with the playing stream's headers
        get(PPManager.getInstance().httpClient!!, cdn.url("/edge/index.m3u8").toString())
        assertEquals("https://origin.example/", cdn.takeRequest().getHeader("referer"))

        country("US")
        val signed = PPManager.getInstance().hlsInject(info)!!
        assertEquals(cdn.url("/rb/index.m3u8?rb-session=sess-1").toString(), signed.sourceUrl)
        assertTrue(get(OkHttpClient(), signed.playUrl).contains("seg1.ts"))
    }

    /** A segment goes to HLS inject first; when that fails, to the CDN smart link in its query; else as requested. */
    @Test
    fun segmentInjectThenSmartLinkThenPlain() {
        MixedConfig.set(Constants.KEY_STINJ, """[
            {"enable":true,"hlsInjectType":"2","simpleUrlInject":{"judgePattern":"/seg/a","replacePattern":"/seg/","replacement":"/inj/"}},
            {"enable":true,"hlsInjectType":"2","simpleUrlInject":{"judgePattern":"/seg/b","replacePattern":"^http://[^/]+/","replacement":"http://127.0.0.1:1/"}}]""")
        MixedConfig.set(Constants.RBOP.KEY_COMMON_CDNSMARTLINK_CONFIG, """{"enable":true}""")
        PPManager.getInstance().globalInit()
        val client = PPManager.getInstance().httpClient!!

        assertEquals("/inj/a.ts", get(client, cdn.url("/seg/a.ts").toString()))
        val smartLink = cdn.url("/seg/b.ts").newBuilder()
            .addQueryParameter("_ctump", RBCrypto.bruEncode(cdn.url("/csl/b.ts").toString())).build()
        assertEquals("/csl/b.ts", get(client, smartLink.toString()))
        assertEquals("/seg/c.ts", get(client, cdn.url("/seg/c.ts").toString()))
    }

    /** A playlist whose host fails is fetched through a fallback proxy that passes its health check, never a blocked one;
     * for a while after, that host is not tried directly and the chosen proxy is used without a new check. */
    @Test
    fun sw2NetRetriesThroughHealthyProxy() {
        val collected = mutableListOf<String>()
        fun proxy(healthy: Boolean) = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val url = request.requestUrl!!
                    return when (url.encodedPath) {
                        "/health" -> if (healthy) MockResponse().setBody(".") else MockResponse().setResponseCode(503)
                        "/g/collect" -> {
                            val target = RBCrypto.bruDecode(url.queryParameter("dl")!!)
                            collected += "$healthy $target"
                            if (target.toHttpUrl().encodedPath.endsWith(".m3u8")) MockResponse().setBody(playlist)
                            else MockResponse().setResponseCode(404)
                        }
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            }
            start()
        }
        val blocked = proxy(false)
        val healthy = proxy(true)
        val origin = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            }
            start()
        }
        try {
            val proxies = listOf(blocked, healthy).joinToString("\",\"") { it.url("/").toString().trimEnd('/') }
            MixedConfig.set(Constants.RBOP.KEY_COMMON_WEB_SW2,
                """{"fallbackProxies":["$proxies"],"sw2NetEnable":{"appRegions":"DE,US"}}""")
            PPManager.getInstance().globalInit()
            val down = origin.url("/live/index.m3u8").toString()

            val body = get(PPManager.getInstance().httpClient!!, down)
            assertEquals("#EXTM3U\n#EXT-X-START:TIME-OFFSET=9\n#EXTINF:6.0,\nseg1.ts\n", body)
            assertEquals(listOf("true $down"), collected)
            assertTrue(blocked.requestCount <= 1)
            val tried = origin.requestCount
            val checked = blocked.requestCount

            get(PPManager.getInstance().httpClient!!, down)
            assertEquals(listOf("true $down", "true $down"), collected)
            assertEquals(tried, origin.requestCount)
            assertEquals(3, healthy.requestCount)
            assertEquals(checked, blocked.requestCount)
        } finally {
            blocked.shutdown()
            healthy.shutdown()
            origin.shutdown()
        }
    }

    /** With P2P on, a played stream is announced to the settings' tracker (found over DoH by the SDK's client, with
     * the app's key headers), and the tracker's answer reaches the P2P statistics. */
    @Test
    fun streamAnnouncedToTheTracker() {
        StandIns.start().serve(TrackerStandIn(), *TrackerStandIn.HOSTS)
            .serve(DohStandIn.fromHosts(File(StandIns.stubs(), "hosts")), *DohStandIn.HOSTS).use {
            PPManager.getInstance().globalInit()
            PPManager.getInstance().onClickSwitch()
            PPManager.getInstance().hlsInject(RBStreamInfo(PBDataStreamDetailRes.newBuilder().setStream(PBDataStream
                .newBuilder().setUrl(RBCrypto.rot47("rb-v1://" + cdn.url("/rb/index.m3u8")))).build(), null, "sess-1"))
            val deadline = System.currentTimeMillis() + 10_000
            var shown = ""
            while (!shown.contains("server on") && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                PPManager.getInstance().updateOnlineTime()
                ShadowLooper.idleMainLooper()
                shown = PPManager.getInstance().pipData.value.orEmpty()
            }
            assertTrue(shown, shown.contains("# P2P: server on, peers 0"))
        }
    }

    /** With P2P on, a played stream connects the engine's signal channel to the settings' signal server: a second
     * peer, told of the app's peer by the tracker, signals it and the app's statistics hear of that peer; with the
     * WebSocket refused the channel polls over HTTP and the next peer's signal arrives so. Leaving the player
     * (stopP2p) closes the channel, and the next play opens it again. */
    @Test
    fun signalFromAnotherPeerReachesTheApp() {
        val signal = SignalStandIn()
        // the statistics start afresh, and so the other tests find them
        PPManager.getInstance().mP2pUtils = P2pUtils()
        PPManager.getInstance().onClickSwitch()
        StandIns.start().serve(TrackerStandIn(), *TrackerStandIn.HOSTS).serve(signal, *SignalStandIn.HOSTS)
            .serve(DohStandIn.fromHosts(File(StandIns.stubs(), "hosts")), *DohStandIn.HOSTS).use {
            PPManager.getInstance().globalInit()
            for ((round, peer) in listOf("p2", "p3").withIndex()) {
                signal.acceptWebSocket = round == 0
                val stream = cdn.url("/rb$round/index.m3u8")
                PPManager.getInstance().hlsInject(RBStreamInfo(PBDataStreamDetailRes.newBuilder().setStream(PBDataStream
                    .newBuilder().setUrl(RBCrypto.rot47("rb-v1://$stream"))).build(), null, null))
                // the app's peer has announced the stream alone
                awaitShown("peers $round,") { JSONObject(get(OkHttpClient(), tracker)).getInt("channels") == round + 1 }
                val channel = UrlTools.genChannelIdFromM3u8(stream.toString())
                val app = JSONObject(post(tracker, """{"channel":"$channel","peer_id":"$peer"}""")).getJSONArray("peers")
                post("https://signal-sg-a.example/?id=$peer", """[{"to":"${app[0]}","action":"signal","data":{"sdp":"offer"}}]""")
                awaitShown("peers ${round + 1},") { true }
                val manager = AlraVo::class.java.getDeclaredField("signalManager").apply { isAccessible = true }
                    .get(AlraVo.getInstance()) as SignalManager
                assertEquals(round == 0, manager.mainSignal.wsManager.isWsConnected())
                assertEquals(round == 1, manager.mainSignal.polling.running)
                PPManager.getInstance().stopP2p()
                val deadline = System.currentTimeMillis() + 10_000
                while (!manager.mainSignal.isClosed && System.currentTimeMillis() < deadline) Thread.sleep(50)
                assertTrue(manager.mainSignal.isClosed)
            }
            PPManager.getInstance().destroyP2p()
        }
        PPManager.getInstance().mP2pUtils = P2pUtils()
    }

    private val tracker = "https://announce.example/v1/channel"

    private fun awaitShown(text: String, ready: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        var shown = ""
        while (!(shown.contains(text) && ready()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            PPManager.getInstance().updateOnlineTime()
            ShadowLooper.idleMainLooper()
            shown = PPManager.getInstance().pipData.value.orEmpty()
        }
        assertTrue(shown, shown.contains(text))
    }

    private fun post(url: String, body: String) = OkHttpClient().newCall(Request.Builder().url(url)
        .header("X-SW-Key", "k").header("X-SW-ID", "test").post(body.toRequestBody("application/json".toMediaType()))
        .build()).execute().use { it.body!!.string() }
}
