/*
 * Builds a new client for a given CachingFallbackDns. The builder gets the same oc.u_2.i0 value
 * that the default DnsConfig uses as primaryDns, and all three timeout setters read
 * outer.config.timeoutSeconds.
 */
package com.alravo.core.utils;

import java.util.concurrent.TimeUnit;

final class CachingFallbackDns$dohClient$2 extends tb.i_2 implements sb.a_2 {
    final CachingFallbackDns outer;

    public CachingFallbackDns$dohClient$2(CachingFallbackDns cachingFallbackDns) {
        super(0);
        this.outer = cachingFallbackDns;
    }

    @Override
    public final oc.i0_2 invoke() {
        oc.h0_2 builder = new oc.h0_2();
        builder.c(oc.u_2.i0);
        // One config value drives all three settings; the default config's 5 gives 5 seconds to
        // each.
        builder.b(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        builder.f(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        builder.h(outer.config.timeoutSeconds, TimeUnit.SECONDS);
        return new oc.i0_2(builder);
    }
}
