/*
 * Builds a client that stamps every outgoing request with an agent string, an encoded token and an
 * app id, starting from a copy of the client held by DnsHolder.clientFactory. The constructor sets
 * timeouts, a connection pool and HTTP/1.1, and installs AuthInterceptor. When more than one
 * fallback is given, it also installs a FailoverInterceptor backed by an EndpointDispatcher, which
 * it keeps in dispatcher. AuthInterceptor calls fetch for each request; fetch rebuilds the request
 * with the three headers and passes it on down the chain.
 */
package com.alravo.core.tracking;

import com.alravo.core.utils.DnsHolder;
import com.alravo.core.utils.EndpointDispatcher;
import com.alravo.core.utils.FailoverInterceptor;
import com.alravo.core.utils.TokenEncoder;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public final class TrackingClient {
    /**
     * volatile, so a value written by one thread is visible to others without a lock.
     */
    public static volatile TrackingClient instance;

    public final OkHttpClient client;
    public EndpointDispatcher dispatcher;

    public TrackingClient(String token, String appId, List fallbacks) {
        // derive from the shared client so its DNS setup is reused
        OkHttpClient.Builder builder = ((OkHttpClient) DnsHolder.clientFactory.getInstance()).newBuilder();
        builder.retryOnConnectionFailure(true);
        builder.addInterceptor(new AuthInterceptor(token, appId));
        Proxy proxy = Proxy.NO_PROXY;
        builder.proxy(proxy);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.readTimeout(30L, unit);
        builder.connectTimeout(20L, unit);
        builder.connectionPool(new ConnectionPool(0, 5L, TimeUnit.MINUTES));
        builder.protocols(CollectionsKt.listOf(Protocol.HTTP_1_1));

        // Failover needs two or more entries. With a null, empty or single-entry list, no failover
        // interceptor is added and dispatcher stays null.
        if (fallbacks != null&&fallbacks.size()>1) {
            EndpointDispatcher endpointDispatcher = new EndpointDispatcher(fallbacks);
            builder.addInterceptor(new FailoverInterceptor(endpointDispatcher));
            dispatcher = endpointDispatcher;
        }
        client = builder.build();
    }

    /**
     * Every exception from proceeding is printed and replaced by a fresh IOException that has no
     * message or cause.
     */
    public static final Response fetch(String userAgent, String token, String appid, Interceptor.Chain chain){
        Request.Builder mutableRequest = chain.request().newBuilder();
        mutableRequest.header("User-Agent", userAgent);
        mutableRequest.header("X-SW-Key", TokenEncoder.encode(token));
        mutableRequest.header("X-SW-ID", appid);

        Request request = mutableRequest.build();
        try {
            return chain.proceed(request);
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
