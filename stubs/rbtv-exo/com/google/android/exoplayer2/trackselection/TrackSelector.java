/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * TrackSelector: the type the player builder takes.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {}
