/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultLoadControl and its Builder: the buffer settings are taken and not used, as nothing is buffered.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public static final class Builder {
        public Builder() {}
        public Builder setPrioritizeTimeOverSizeThresholds(boolean value) { return this; }
        public Builder setBufferDurationsMs(int min, int max, int forPlayback, int afterRebuffer) { return this; }
        public DefaultLoadControl build() { return new DefaultLoadControl(); }
    }
}
