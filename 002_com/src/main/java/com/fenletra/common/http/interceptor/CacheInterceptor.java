/*
 * Serves a request from the OkHttp cache first when it carries a cachePriority header that parses
 * as true, and otherwise makes a normal network call. fetchCache re-issues the request with
 * FORCE_CACHE. interceptImpl accepts that answer unless it is a 504 or the attempt throws.
 */
package com.fenletra.common.http.interceptor;

import com.fenletra.common.utils.Strings;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CacheInterceptor extends AbsOkInterceptor {
    private final Response fetchCache(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();
        newBuilder.cacheControl(CacheControl.FORCE_CACHE);
        return chain.proceed(newBuilder.build());
    }

    @Override
    public Response interceptImpl(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String cachePriority = request.headers().get("cachePriority");
        // parseBoolean ignores case, so "TRUE" also enables cache-first, while any other value
        // such as "yes" or "1" leaves the request network-only.
        if (Strings.isNotEmpty(cachePriority) && Boolean.parseBoolean(cachePriority)) {
            try {
                Response fetchCache = fetchCache(chain);
                // 504 means the response is not in the cache
                if (fetchCache != null && fetchCache.code() != 504) {
                    return fetchCache;
                }
            } catch (Exception unused) {
            }
        }
        // Reached when the header is absent or false, the cache answered 504, or the cache attempt
        // threw; such exceptions are swallowed so the request still goes out.
        return chain.proceed(request.newBuilder().build());
    }
}
