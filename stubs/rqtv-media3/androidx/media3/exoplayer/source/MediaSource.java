/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * MediaSource: open reads what playback starts from, through the source's data source, and decodes nothing.
 */
package androidx.media3.exoplayer.source;

import java.io.IOException;

public interface MediaSource {
    void open() throws IOException;
}
