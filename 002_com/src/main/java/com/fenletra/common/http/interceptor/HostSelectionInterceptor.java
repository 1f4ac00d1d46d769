/*
 * Reroutes API requests to EU hosts for users whose continent is AF, EU, NA or SA. interceptImpl
 * reads the continent from GlobalManager and maps the request host to an EU base URL from
 * ParamsManager through findEuAPI. It then swaps only the URL's host, keeping scheme, port, path
 * and query. Any failure is logged and the unmodified request proceeds.
 */
package com.fenletra.common.http.interceptor;

import com.fenletra.common.manager.GlobalManager;
import com.fenletra.common.manager.ParamsManager;
import com.fenletra.common.utils.LogUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostSelectionInterceptor extends AbsOkInterceptor {
    private static final String[] CONTINENTS_EU_ROUTE = {"AF", "EU", "NA", "SA"};
    public static final Companion Companion = new Companion();
    private static final String TAG = "rbnet-host";

    private final String findEuAPI(String host) {
        ParamsManager manager = ParamsManager.INSTANCE;
        // The data API is checked before the live API, so a host matching both gets the data EU
        // URL; null means the host has no EU counterpart.
        if (manager.getDataAPI().contains(host)) {
            return manager.getDataAPIEu();
        }
        if (manager.getLiveAPI().contains(host)) {
            return manager.getLiveAPIEu();
        }
        return null;
    }

    @Override
    public Response interceptImpl(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            String requestHost = request.url().host();
            String continent = GlobalManager.INSTANCE.getUserInfoOrDef().getContinent();
            // A continent outside the list, including null, leaves the request untouched.
            if (Arrays.asList(CONTINENTS_EU_ROUTE).contains(continent)) {
                String euApi = findEuAPI(requestHost);
                if (!(euApi == null || euApi.length() == 0)) {
                    // euApi is a full URL and only its host is taken; a value without a scheme
                    // makes new URL throw MalformedURLException, which the catch below logs.
                    String host = new URL(euApi).getHost();
                    HttpUrl.Builder newBuilder = request.url().newBuilder();
                    request = request.newBuilder().url(newBuilder.host(host).build()).build();
                }
            }
        } catch (Throwable e) {
            LogUtils.INSTANCE.e(TAG, "interceptImpl occurs unknown exception", e);
        }
        // Proceeds with the rewritten request if the rewrite completed, and otherwise with the
        // original one.
        return chain.proceed(request);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
