/*
 * Installs the shared FallbackDns instance as the builder's DNS resolver and returns the same
 * builder for chaining.
 */
package com.fenletra.common.http.dns;

import okhttp3.OkHttpClient;

public final class FallbackDnsKt {
    public static final OkHttpClient.Builder fallbackDns(OkHttpClient.Builder builder) {
        builder.dns(FallbackDns.Companion.getInstance());
        return builder;
    }
}
