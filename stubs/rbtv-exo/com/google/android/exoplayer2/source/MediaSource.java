/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * MediaSource: open reads nothing but checks, through the source's data source, that its URI opens.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    void open() throws IOException;
}
