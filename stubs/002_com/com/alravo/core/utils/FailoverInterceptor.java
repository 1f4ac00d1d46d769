/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Sends a request made on any of the dispatcher's endpoints to the endpoint in use; when that fails (an I/O error or
 * a 5xx answer) it tries the next ones in turn, each once. Requests to other URLs pass unchanged.
 */
package com.alravo.core.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class FailoverInterceptor implements Interceptor {
    private final EndpointDispatcher dispatcher;

    public FailoverInterceptor(EndpointDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        String path = null;
        for (String endpoint : dispatcher.endpoints) {
            if (url.startsWith(endpoint)) path = url.substring(endpoint.length());
        }
        if (path == null) return chain.proceed(chain.request());
        IOException failure = null;
        for (int attempt = 0; attempt < dispatcher.endpoints.size(); attempt++) {
            String endpoint = dispatcher.current();
            try {
                Response response = chain.proceed(chain.request().newBuilder().url(endpoint + path).build());
                if (response.code() < 500 || attempt == dispatcher.endpoints.size() - 1) return response;
                response.close();
            } catch (IOException e) {
                failure = e;
            }
            dispatcher.failed(endpoint);
        }
        throw failure;
    }
}
