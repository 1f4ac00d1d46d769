/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The hook through which the app tells the engine which segments to leave to plain HTTP.
 */
package com.alravo.core.hls;

public abstract class HlsInterceptor {
    public boolean shouldBypassSegment(String url) {
        return false;
    }
}
