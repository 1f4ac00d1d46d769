package com.fenletra.common.manager

import android.net.Uri
import android.webkit.WebResourceRequest
import com.fenletra.common.base.PageActivity
import com.fenletra.live.proto.api.PBBodySignatureReq
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The web page's match "BS" data: answered from the LIVE_API's /common/bs for the page's match. */
@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
    }

    @Test
    fun bsCodeIsAnsweredFromTheLiveApi() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath != "/common/bs" || url.queryParameter("matchId") == "8") return MockResponse().setResponseCode(404)
                val codes = PBBodySignatureReq.parseFrom(request.body.readByteArray()).codeList
                return MockResponse().setBody("""{"match":${url.queryParameter("matchId")},"codes":"$codes"}""")
            }
        }
        server.start()
        PageActivity.start(dataApi = server.url("/").toString())

        val response = HttpManager.loadBSCode(Uri.parse("https://wv.example/bs?sportType=1&matchId=7"))
        assertEquals("*", response.responseHeaders["Access-Control-Allow-Origin"])
        assertEquals("""{"match":7,"codes":"[102, 103, 104, 105, 106, 107]"}""", response.data.bufferedReader().readText())

        // a failed answer ends the page's stream empty, rather than leaving the page waiting on it
        val failed = HttpManager.loadBSCode(Uri.parse("https://wv.example/bs?sportType=1&matchId=8"))
        val read = Executors.newSingleThreadExecutor().submit<String> { failed.data.bufferedReader().readText() }
        assertEquals("", read.get(20, TimeUnit.SECONDS))
    }

    /** The web page's own requests are fetched through OkHttp; a tracker's is blocked and never sent. */
    @Test
    fun webRequestsServedAndTrackersBlocked() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("page ${request.path}")
        }
        server.start()
        fun load(path: String) = HttpManager.loadHttpResource(object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url(path).toString())
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf("Accept" to "*/*")
        })

        assertNull(load("/connect.facebook.net/en_US/fbevents.js"))
        assertEquals("page /app.js", load("/app.js")!!.data.bufferedReader().readText())
        assertEquals("/app.js", server.takeRequest().path)
        assertEquals(1, server.requestCount)
    }
}
