/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultDrmSessionManager and its Builder: the scheme and callback are taken; no session is opened.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class DefaultDrmSessionManager {
    private DefaultDrmSessionManager() {}

    public static final class Builder {
        public Builder() {}
        public Builder setUuidAndExoMediaDrmProvider(UUID scheme, ExoMediaDrm.Provider provider) { return this; }
        public DefaultDrmSessionManager build(MediaDrmCallback callback) { return new DefaultDrmSessionManager(); }
    }
}
