/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * LocalMediaDrmCallback: a fixed license response; nothing asks for it, as nothing is decrypted.
 */
package com.google.android.exoplayer2.drm;

public final class LocalMediaDrmCallback implements MediaDrmCallback {
    public LocalMediaDrmCallback(byte[] response) {}
}
