/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * ExoMediaDrm.Provider: the type the session manager builder takes.
 */
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm {
    interface Provider {}
}
