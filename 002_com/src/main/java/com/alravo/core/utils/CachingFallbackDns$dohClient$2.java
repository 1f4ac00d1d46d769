/*
 * Builds a new client for a given CachingFallbackDns. The builder gets the same okhttp3.Dns.SYSTEM value
 * that the default DnsConfig uses as primaryDns, and all three timeout setters read
 * outer.config.timeoutSeconds.
 */
package com.alravo.core.utils;

import java.util.concurrent.TimeUnit;

final class CachingFallbackDns$dohClient$2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final CachingFallbackDns outer;

    public CachingFallbackDns$dohClient$2(CachingFallbackDns cachingFallbackDns) {
        super(0);
        this.outer = cachingFallbackDns;
    }

    @Override
    public final okhttp3.OkHttpClient invoke() {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.dns(okhttp3.Dns.SYSTEM);
        // One config value drives all three settings; the default config's 5 gives 5 seconds to
        // each.
        builder.connectTimeout(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        return builder.build();
    }
}
