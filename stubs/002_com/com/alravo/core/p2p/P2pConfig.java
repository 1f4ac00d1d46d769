/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Only the settings the app passes; the stand-in engine uses the HLS port, the HTTP client, P2P on/off, the
 * trackers (announces) and the signal servers (main and backup lists).
 */
package com.alravo.core.p2p;

import com.alravo.core.signaling.SignalAddresses;
import com.alravo.core.tracking.TrackerZone;
import com.alravo.core.utils.LogLevel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class P2pConfig {
    public final int localPortHls;
    public final OkHttpClient okHttpClient;
    public final boolean p2pEnabled;
    public final List<String> announces;
    public final SignalAddresses signals;

    private P2pConfig(Builder builder) {
        localPortHls = builder.localPortHls;
        okHttpClient = builder.okHttpClient;
        p2pEnabled = builder.p2pEnabled;
        announces = builder.announces;
        signals = builder.signals;
    }

    public static final class Builder {
        private int localPortHls;
        private OkHttpClient okHttpClient;
        private boolean p2pEnabled = true;
        private List<String> announces = List.of();
        private SignalAddresses signals = new SignalAddresses(List.of(), List.of());

        public Builder logEnabled(boolean enabled) { return this; }
        public Builder logLevel(LogLevel level) { return this; }
        public Builder trackerZone(TrackerZone zone) { return this; }
        public Builder downloadTimeout(int timeout, TimeUnit unit) { return this; }
        public Builder localPortHls(int port) { localPortHls = port; return this; }
        public Builder localPortDash(int port) { return this; }
        public Builder diskCacheLimit(long bytes) { return this; }
        public Builder memoryCacheCountLimit(int count) { return this; }
        public Builder p2pEnabled(boolean enabled) { p2pEnabled = enabled; return this; }
        public Builder withTag(String tag) { return this; }
        public Builder maxPeerConnections(int count) { return this; }
        public Builder useHttpRange(boolean use) { return this; }
        public Builder httpHeadersForDash(Map<String, String> headers) { return this; }
        public Builder isSetTopBox(boolean setTopBox) { return this; }
        public Builder sharePlaylist(boolean share) { return this; }
        public Builder useStrictHlsSegmentId(boolean strict) { return this; }
        public Builder logPersistent(boolean persistent) { return this; }
        public Builder geoIpPreflight(boolean preflight) { return this; }
        public Builder dashMediaFiles(List<String> files) { return this; }
        public Builder startFromSegmentOffset(int offset) { return this; }
        public Builder setOkHttpClient(OkHttpClient client) { okHttpClient = client; return this; }
        public Builder announces(String... urls) { announces = List.of(urls); return this; }
        public Builder signalsConfig(List<String> main, List<String> backup) {
            signals = new SignalAddresses(main, backup);
            return this;
        }

        public P2pConfig build() {
            return new P2pConfig(this);
        }
    }
}
