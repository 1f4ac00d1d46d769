/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * HttpMediaDrmCallback: a license server URL; nothing asks it for a license, as nothing is decrypted.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSource;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    public HttpMediaDrmCallback(String licenseUrl, DataSource.Factory data) {}
}
