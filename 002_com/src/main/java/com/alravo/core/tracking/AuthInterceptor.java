/*
 * Holds a token and an app id and, for each intercepted request, delegates to TrackingClient.fetch
 * with the fixed agent string "android-native".
 */
package com.alravo.core.tracking;

import oc.c0_2;
import oc.d0_2;
import oc.o0_2;

public final class AuthInterceptor implements d0_2 {
    public final String token;
    public final String appId;

    public AuthInterceptor(String token, String appId) {
        this.token = token;
        this.appId = appId;
    }

    @Override
    public final o0_2 intercept(c0_2 chain) {
        return TrackingClient.fetch("android-native", token, appId, chain);
    }
}
