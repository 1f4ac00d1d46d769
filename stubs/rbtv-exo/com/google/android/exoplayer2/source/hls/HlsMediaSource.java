/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * HlsMediaSource and its Factory: opens the playlist URI; a DRM provider is taken, as nothing is decrypted.
 */
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    private final MediaItem item;
    private final DataSource.Factory data;

    private HlsMediaSource(MediaItem item, DataSource.Factory data) {
        this.item = item;
        this.data = data;
    }

    @Override public void open() throws IOException { data.createDataSource().open(item.uri); }

    public static final class Factory {
        private final DataSource.Factory data;

        public Factory(DataSource.Factory data) { this.data = data; }
        public Factory setAllowChunklessPreparation(boolean value) { return this; }
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider value) { return this; }
        public HlsMediaSource createMediaSource(MediaItem item) { return new HlsMediaSource(item, data); }
    }
}
