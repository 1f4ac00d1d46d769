/*
 * Prepares an OkHttpClient.Builder for the app's clients: actions installs FallbackDns as the
 * resolver and, below Android P only, an explicit TLS socket factory. applyCompat is the extension
 * form that CdnSmartLinkManager chains on its builders.
 */
package com.fenletra.common.http.ssl

import android.os.Build
import com.fenletra.common.http.dns.FallbackDns
import com.fenletra.common.utils.LogUtils
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object OkCompat {
    private const val TAG = "OkCompat"

    // Android P以下使用系统默认证书校验构建TLS连接
    private fun installPlatformTrust(builder: OkHttpClient.Builder) {
        // On P and newer the builder keeps OkHttp's own TLS setup. Below P the socket factory is
        // built from the platform default trust store, so certificates are still checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return
        try {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            val trustManager = tmf.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            builder.sslSocketFactory(sslContext.socketFactory, trustManager)
        } catch (t: Throwable) {
            // Any failure here leaves the builder's default TLS setup in place.
            LogUtils.d(TAG, "sslContext init failed", t)
        }
    }

    fun actions(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder.dns(FallbackDns.getInstance())
        installPlatformTrust(builder)

        return builder
    }

    fun OkHttpClient.Builder.applyCompat(): OkHttpClient.Builder {
        return actions(this)
    }
}
