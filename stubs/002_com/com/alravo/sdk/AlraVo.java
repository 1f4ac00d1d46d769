/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine is not rebuilt: no peers are used, parseStreamUrl hands the stream URL back unchanged so the player
 * loads it over HTTP, and the listeners and interceptor are kept but never called.
 */
package com.alravo.sdk;

import android.content.Context;

import com.alravo.core.hls.HlsInterceptor;
import com.alravo.core.p2p.EngineExceptionListener;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;

import java.util.Map;

public final class AlraVo {
    private static AlraVo instance;

    private AlraVo() {
    }

    public static synchronized void init(Context context, String token, P2pConfig config) {
        instance = new AlraVo();
    }

    public static synchronized AlraVo getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void setHlsInterceptor(HlsInterceptor interceptor) {
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
    }

    public void registerExceptionListener(EngineExceptionListener listener) {
    }

    public void setHttpHeadersForHls(Map<String, String> headers) {
    }

    public String parseStreamUrl(String url, String channelId) {
        return url;
    }

    public void stopP2p() {
    }
}
