/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * ExoPlayerLibraryInfo: the version the engine checks.
 */
package com.google.android.exoplayer2;

public final class ExoPlayerLibraryInfo {
    public static final String VERSION = "2.18.4";

    private ExoPlayerLibraryInfo() {}
}
