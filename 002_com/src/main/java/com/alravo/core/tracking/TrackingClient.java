/*
 * Builds a client that stamps every outgoing request with an agent string, an encoded token and an
 * app id, starting from a copy of the client held by DnsHolder.clientFactory. The constructor sets
 * timeouts, a connection pool and HTTP/1.1, and installs AuthInterceptor. When more than one
 * fallback is given, it also installs a FailoverInterceptor backed by an EndpointDispatcher, which
 * it keeps in dispatcher. AuthInterceptor calls fetch for each request; fetch rebuilds the request
 * with the three headers and passes it on down the chain.
 */
package com.alravo.core.tracking;

import c7.v_2;

import com.alravo.core.utils.DnsHolder;
import com.alravo.core.utils.EndpointDispatcher;
import com.alravo.core.utils.FailoverInterceptor;
import com.alravo.core.utils.TokenEncoder;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oc.c0_2;
import oc.h0_2;
import oc.i0_2;
import oc.j0_2;
import oc.k0_2;
import oc.o0_2;

public final class TrackingClient {
    /**
     * volatile, so a value written by one thread is visible to others without a lock.
     */
    public static volatile TrackingClient instance;

    public final i0_2 client;
    public EndpointDispatcher dispatcher;

    public TrackingClient(String token, String appId, List fallbacks) {
        // derive from the shared client so its DNS setup is reused
        h0_2 builder = ((i0_2) DnsHolder.clientFactory.getInstance()).a();
        builder.f = true;
        builder.a(new AuthInterceptor(token, appId));
        Proxy proxy = Proxy.NO_PROXY;
        // builder.D is cleared only when the inherited proxy differs from NO_PROXY; an unchanged
        // proxy keeps it.
        if (!tb.h_2.a(proxy, builder.m)) {
            builder.D = null;
        }
        builder.m = proxy;
        TimeUnit unit = TimeUnit.SECONDS;
        builder.f(30L, unit);
        builder.b(20L, unit);
        builder.b = new oc.q_2(0, 5L, TimeUnit.MINUTES);
        builder.e(a.a_2.v(j0_2.HTTP_1_1));

        // Failover needs two or more entries. With a null, empty or single-entry list, no failover
        // interceptor is added and dispatcher stays null.
        if (fallbacks != null&&fallbacks.size()>1) {
            EndpointDispatcher endpointDispatcher = new EndpointDispatcher(fallbacks);
            builder.a(new FailoverInterceptor(endpointDispatcher));
            dispatcher = endpointDispatcher;
        }
        client = new i0_2(builder);
    }

    /**
     * The cast to uc.f_2 runs outside the try, so any other chain type fails with
     * ClassCastException. Every exception from proceeding is printed and replaced by a fresh
     * IOException that has no message or cause.
     */
    public static final o0_2 fetch(String userAgent, String token, String appid, c0_2 chain){
        v_2 mutableRequest = ((uc.f_2) chain).e.a();
        mutableRequest.o("User-Agent", userAgent);
        mutableRequest.o("X-SW-Key", TokenEncoder.encode(token));
        mutableRequest.o("X-SW-ID", appid);

        k0_2 request = mutableRequest.j();
        try {
            return ((uc.f_2) chain).b(request);
        } catch (Exception e) {
            e.printStackTrace();
            throw sneakyThrow(new IOException());
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This always throws, so the caller's throw only satisfies the compiler, and the checked
        // IOException escapes methods that do not declare it.
        throw (T) thrown;
    }
}
