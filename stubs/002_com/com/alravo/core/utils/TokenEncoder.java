/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The SDK's own encoding of the app token for the tracker's X-SW-Key header is not known here: the stand-in sends
 * the token as given, which the tracker stand-in (stubs/servers/standin/TrackerStandIn) reads.
 */
package com.alravo.core.utils;

public final class TokenEncoder {
    private TokenEncoder() {
    }

    public static String encode(String token) {
        return token;
    }
}
