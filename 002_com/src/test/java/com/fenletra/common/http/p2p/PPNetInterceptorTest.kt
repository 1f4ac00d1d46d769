package com.fenletra.common.http.p2p

import com.fenletra.common.AppEnv
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.PlayerManager
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.entity.AppEnvParams
import com.fenletra.common.model.event.AuthErrorEvent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The media request job: the stream client that PPManager builds for the P2P engine, against a loopback CDN.
 */
@RunWith(RobolectricTestRunner::class)
class PPNetInterceptorTest {
    private val server = MockWebServer()
    private val authErrors = CountDownLatch(1)
    private var authError: AuthErrorEvent? = null

    @Subscribe
    fun onAuthError(event: AuthErrorEvent) {
        authError = event
        authErrors.countDown()
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    /** Playlists get a start offset; a refused segment stores the server's rb-session and posts AuthErrorEvent, at
     * most once per 10 s. */
    @Test
    fun playlistStartOffsetAndAuthError() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/live/index.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXTINF:6.0,\nseg1.ts\n")
                "/live/seg1.ts" -> MockResponse().setResponseCode(403)
                    .setHeader("rb-message", "session expired").setHeader("rb-session", "s-2")
                "/live/seg2.ts" -> MockResponse().setResponseCode(403).setHeader("rb-session", "s-3")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(app)
        AppEnv.INSTANCE.setup(app, AppEnvParams("sndapp", false, true, "snd", "APP_KVS/params_test", true,
            server.url("/").toString(), server.url("/").toString(), "", "", "", "", false, "", "",
            "com.fenletra.app", "3.0.320", 320, true, true, false))
        EventBus.getDefault().register(this)
        PPManager.getInstance().globalInit()
        val client = PPManager.getInstance().httpClient!!

        val playlist = client.newCall(Request.Builder().url(server.url("/live/index.m3u8")).build()).execute()
            .use { it.body!!.string() }
        assertEquals("#EXTM3U\n#EXT-X-START:TIME-OFFSET=9\n#EXTINF:6.0,\nseg1.ts\n", playlist)

        val code = client.newCall(Request.Builder().url(server.url("/live/seg1.ts")).build()).execute().use { it.code }
        assertEquals(403, code)
        assertEquals("s-2", PlayerManager.getFixedRbSession()?.session)
        assertTrue(authErrors.await(10, TimeUnit.SECONDS))
        assertEquals(403, authError!!.httpCode)
        assertEquals("session expired", authError!!.message)

        val again = client.newCall(Request.Builder().url(server.url("/live/seg2.ts")).build()).execute().use { it.code }
        assertEquals(403, again)
        assertEquals("s-2", PlayerManager.getFixedRbSession()?.session)
    }
}
