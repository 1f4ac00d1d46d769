/*
 * Supplies threads to an executor by handing each runnable to
 * CachingFallbackDns$executor$2.invoke$lambda$0.
 */
package com.fenletra.common.http.dns;

import java.util.concurrent.ThreadFactory;

public final class DnsThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return com.alravo.core.utils.CachingFallbackDns$executor$2.invoke$lambda$0(runnable);
    }
}
