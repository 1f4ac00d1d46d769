/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * FrameworkMediaDrm: the provider the engine passes on.
 */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaDrm {
    public static final ExoMediaDrm.Provider DEFAULT_PROVIDER = new ExoMediaDrm.Provider() {};

    private FrameworkMediaDrm() {}
}
