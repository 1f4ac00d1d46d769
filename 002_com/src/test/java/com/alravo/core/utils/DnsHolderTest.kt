package com.alravo.core.utils

import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DohStandIn
import standin.StandIns

/**
 * The SDK's shared client (DnsHolder) resolves a host that the system resolver does not know over DNS-over-HTTPS,
 * passing over a provider that fails to the next one in the configured order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DnsHolderTest {
    @Test
    fun unknownHostResolvedByTheNextDohProvider() {
        val tracker = MockWebServer()
        tracker.enqueue(MockResponse().setBody("{\"peers\":[]}"))
        tracker.start()
        val doh = DohStandIn(mapOf("tracker.doh.test" to listOf(InetAddress.getByName("127.0.0.1"))))
        // cloudflare-dns.com has no stand-in here, so it answers 404
        StandIns.start().serve(doh, *DohStandIn.HOSTS.drop(1).toTypedArray()).use {
            val client = DnsHolder.clientFactory.getInstance() as OkHttpClient
            val body = client.newCall(Request.Builder().url("http://tracker.doh.test:${tracker.port}/v1/channel").build())
                .execute().use { it.body!!.string() }
            assertEquals("{\"peers\":[]}", body)
            assertEquals("tracker.doh.test:${tracker.port}", tracker.takeRequest().getHeader("Host"))
        }
        tracker.shutdown()
    }
}
