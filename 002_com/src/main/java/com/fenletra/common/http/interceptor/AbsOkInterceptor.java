/*
 * Base for OkHttp interceptors. Subclasses put their logic in interceptImpl, and intercept passes
 * IOExceptions through unchanged.
 */
package com.fenletra.common.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public abstract class AbsOkInterceptor implements Interceptor {
    public abstract Response interceptImpl(Interceptor.Chain chain) throws IOException;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Any failure that is not an IOException is wrapped into one.
        try {
            return interceptImpl(chain);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            // Runtime exceptions and errors become the cause of an IOException, so callers of the
            // chain only ever see IOException from this interceptor.
            throw new IOException(e);
        }
    }
}
