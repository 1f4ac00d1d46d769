/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * HlsMediaSource and its Factory: reads the playlist (following a master playlist's first variant) and its first
 * segment; a playlist that does not start with #EXTM3U fails.
 */
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {
    private final MediaItem item;
    private final DataSource.Factory data;

    private HlsMediaSource(MediaItem item, DataSource.Factory data) {
        this.item = item;
        this.data = data;
    }

    @Override public void open() throws IOException {
        DataSource source = data.createDataSource();
        Uri uri = item.uri;
        for (int depth = 0; depth < 2; depth++) {
            String playlist = new String(source.read(uri), StandardCharsets.UTF_8);
            if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
            String next = null;
            for (String line : playlist.split("\\r?\\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    next = line.trim();
                    break;
                }
            }
            if (next == null) return;
            uri = Uri.parse(new URL(new URL(uri.toString()), next).toString());
            if (!playlist.contains("#EXT-X-STREAM-INF")) break;
        }
        source.read(uri);
    }

    public static final class Factory {
        private final DataSource.Factory data;

        public Factory(DataSource.Factory data) { this.data = data; }
        public HlsMediaSource createMediaSource(MediaItem item) { return new HlsMediaSource(item, data); }
    }
}
