/*
 * Holds a token and an app id and, for each intercepted request, delegates to TrackingClient.fetch
 * with the fixed agent string "android-native".
 */
package com.alravo.core.tracking;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
    public final String token;
    public final String appId;

    public AuthInterceptor(String token, String appId) {
        this.token = token;
        this.appId = appId;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        return TrackingClient.fetch("android-native", token, appId, chain);
    }
}
