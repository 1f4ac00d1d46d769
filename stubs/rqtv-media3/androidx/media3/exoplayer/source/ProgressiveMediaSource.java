/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * ProgressiveMediaSource and its Factory: reads the media URI.
 */
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;

import java.io.IOException;

public final class ProgressiveMediaSource implements MediaSource {
    private final MediaItem item;
    private final DataSource.Factory data;

    private ProgressiveMediaSource(MediaItem item, DataSource.Factory data) {
        this.item = item;
        this.data = data;
    }

    @Override public void open() throws IOException { data.createDataSource().read(item.uri); }

    public static final class Factory {
        private final DataSource.Factory data;

        public Factory(DataSource.Factory data) { this.data = data; }
        public ProgressiveMediaSource createMediaSource(MediaItem item) { return new ProgressiveMediaSource(item, data); }
    }
}
