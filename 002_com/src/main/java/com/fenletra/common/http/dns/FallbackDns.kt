/*
 * The DNS of the app's OkHttp clients: the system resolver, and when it fails, the addresses last
 * resolved for that host in this process.
 */
package com.fenletra.common.http.dns

import android.content.Context
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLSession
import okhttp3.Dns
import okhttp3.internal.tls.OkHostnameVerifier

class FallbackDns private constructor() : Dns {
    private val lastGood = ConcurrentHashMap<String, List<InetAddress>>()

    override fun lookup(hostname: String): List<InetAddress> =
        try {
            Dns.SYSTEM.lookup(hostname).also { lastGood[hostname] = it }
        } catch (e: UnknownHostException) {
            lastGood[hostname] ?: throw e
        }

    companion object {
        private val instance = FallbackDns()

        fun getInstance(): FallbackDns = instance

        /** Called at app start; the resolver needs nothing from the context. */
        fun init(context: Context) {
        }

        @JvmStatic
        fun verifyHostname(hostname: String, session: SSLSession): Boolean = OkHostnameVerifier.verify(hostname, session)
    }
}
