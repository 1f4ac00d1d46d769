/*
 * Builds the default shared client, whose name lookups go through a new CachingFallbackDns made on
 * each invoke. The DnsConfig gets oc.u_2.i0 as primaryDns and five DoH providers in the listed
 * order. It also gets wire format, 600 for cacheTtlSeconds, 5 for timeoutSeconds, the default
 * blocked-address set, and false for allowNonPublicIpFallback.
 */
package com.alravo.core.utils;

import java.util.ArrayList;

final class HttpClientBase$Companion$creator$1 extends tb.i_2 implements sb.a_2 {
    public static final HttpClientBase$Companion$creator$1 INSTANCE = new HttpClientBase$Companion$creator$1();

    public HttpClientBase$Companion$creator$1() {
        super(0);
    }

    @Override
    public final oc.i0_2 invoke() {
        oc.e0_2 mediaType = CachingFallbackDns.MEDIA_TYPE;
        ArrayList list = hb.i_2.E(new CachingFallbackDns$DoHProvider[]{
                CachingFallbackDns$DoHProvider.CLOUDFLARE, CachingFallbackDns$DoHProvider.ALIBABA,
                CachingFallbackDns$DoHProvider.QUAD9, CachingFallbackDns$DoHProvider.OPENDNS,
                CachingFallbackDns$DoHProvider.NEXTDNS
        });
        DnsConfig dnsConfig = new DnsConfig(oc.u_2.i0, list, CachingFallbackDns$DoHFormat.WIRE, 600L, 5L,
                DnsConfig.DEFAULT_BLACKLISTED_IPS, false);
        CachingFallbackDns cachingFallbackDns = new CachingFallbackDns(dnsConfig);
        oc.h0_2 builder = new oc.h0_2();
        builder.c(cachingFallbackDns);
        return new oc.i0_2(builder);
    }
}
