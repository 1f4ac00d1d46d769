package com.alravo.core.signaling

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The P2P engine's signal channel against a loopback signal server: the socket's open and a signal over it, then, when
 * the socket fails, HTTP polling on the same address with batched "signals" both ways.
 */
@RunWith(RobolectricTestRunner::class)
class WebSocketSignalingTest {
    private val server = MockWebServer()
    private val received = LinkedBlockingQueue<String>()
    private val events = LinkedBlockingQueue<String>()
    private val pending = CopyOnWriteArrayList(listOf("""[{"action":"signals","from":"p2","data":[{"sdp":"a"},{"sdp":"b"}]}]"""))
    private var signaling: WebSocketSignaling? = null

    @After
    fun stop() {
        signaling?.destroy()
        server.shutdown()
    }

    @Test
    fun signalsOverSocketThenBatchedOverPolling() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.getHeader("Upgrade") == "websocket" -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        received += "ws $text"
                        throw java.io.IOException("signal server dropped the socket")
                    }
                })
                request.path!!.endsWith("&hello") -> MockResponse().setBody("""{"ver":50}""")
                request.method == "POST" -> MockResponse().setBody("{}").also { received += "post ${request.body.readUtf8()}" }
                else -> MockResponse().setBody(if (pending.isEmpty()) "[]" else pending.removeAt(0))
            }
        }
        server.start()
        // the SDK client counts a loopback answer of the system resolver as hijacked, so the address is given as such
        val ws = WebSocketSignaling(listOf("ws://127.0.0.1:${server.port}/signal"), "?id=p1", "main")
        signaling = ws
        ws.setListener(object : SignalListener {
            override fun onOpen() { events += "open" }
            override fun onClose() { events += "close" }
            override fun onMessage(message: JsonObject, signalName: String) { events += "$signalName $message" }
        })

        ws.connect()
        val deadline = System.currentTimeMillis() + 10_000
        while (!ws.wsManager.isWsConnected() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("open", events.poll(10, TimeUnit.SECONDS))
        ws.sendSignal("p2", JsonParser.parseString("""{"sdp":"x"}""").asJsonObject, null)
        assertEquals("""ws {"to_peer_id":"p2","action":"signal","data":{"sdp":"x"}}""", received.poll(10, TimeUnit.SECONDS))

        // the polling loop starts before the open is reported, so its first signals may come before "open"
        val opened = List(3) { events.poll(10, TimeUnit.SECONDS) }.sortedBy { it != "open" }
        assertEquals(listOf("open", """main {"sdp":"a","action":"signal"}""", """main {"sdp":"b","action":"signal"}"""), opened)
        ws.sendSignalBatch("p2", JsonParser.parseString("""[{"sdp":"y"},{"sdp":"z"}]""") as JsonArray, null)
        assertEquals("""post [{"to":"p2","action":"signals","data":[{"sdp":"y"},{"sdp":"z"}]}]""",
            received.poll(10, TimeUnit.SECONDS))
    }
}
