/*
 * Builds the default shared client, whose name lookups go through a new CachingFallbackDns made on
 * each invoke. The DnsConfig gets okhttp3.Dns.SYSTEM as primaryDns and five DoH providers in the listed
 * order. It also gets wire format, 600 for cacheTtlSeconds, 5 for timeoutSeconds, the default
 * blocked-address set, and false for allowNonPublicIpFallback.
 */
package com.alravo.core.utils;

import java.util.ArrayList;

final class HttpClientBase$Companion$creator$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final HttpClientBase$Companion$creator$1 INSTANCE = new HttpClientBase$Companion$creator$1();

    public HttpClientBase$Companion$creator$1() {
        super(0);
    }

    @Override
    public final okhttp3.OkHttpClient invoke() {
        okhttp3.MediaType mediaType = CachingFallbackDns.MEDIA_TYPE;
        ArrayList list = kotlin.collections.CollectionsKt.arrayListOf(new CachingFallbackDns$DoHProvider[]{
                CachingFallbackDns$DoHProvider.CLOUDFLARE, CachingFallbackDns$DoHProvider.ALIBABA,
                CachingFallbackDns$DoHProvider.QUAD9, CachingFallbackDns$DoHProvider.OPENDNS,
                CachingFallbackDns$DoHProvider.NEXTDNS
        });
        DnsConfig dnsConfig = new DnsConfig(okhttp3.Dns.SYSTEM, list, CachingFallbackDns$DoHFormat.WIRE, 600L, 5L,
                DnsConfig.DEFAULT_BLACKLISTED_IPS, false);
        CachingFallbackDns cachingFallbackDns = new CachingFallbackDns(dnsConfig);
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.dns(cachingFallbackDns);
        return builder.build();
    }
}
