/*
 * Each invoke returns a new cached thread pool made with a DaemonThreadFactory; the shared
 * INSTANCE holds no state. A cached pool reuses idle threads and creates new ones on demand.
 * invoke$lambda$0 makes daemon threads named "DoH-Resolver", which do not keep the JVM running.
 */
package com.alravo.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CachingFallbackDns$executor$2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final CachingFallbackDns$executor$2 INSTANCE = new CachingFallbackDns$executor$2();

    public CachingFallbackDns$executor$2() {
        super(0);
    }

    public static final Thread invoke$lambda$0(Runnable runnable) {
        Thread thread = new Thread(runnable, "DoH-Resolver");
        thread.setDaemon(true);
        return thread;
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newCachedThreadPool(new com.fenletra.common.http.dns.DnsThreadFactory());
    }
}
