/*
 * Stand-in for the host IPTV app's error mapper (not in the tree, can't be had): a timeout gives the first code, any other network failure the
 * second, an HTTP error its status, anything else the third.
 */
package ext;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public final class ErrorMapper {
    private ErrorMapper() {
    }

    public static String toErrorCode(Throwable e, String timeout, String network, String other) {
        if (e instanceof SocketTimeoutException) return timeout;
        if (e instanceof IOException) return network;
        if (e instanceof HttpException) return String.valueOf(((HttpException) e).code());
        return other;
    }
}
