/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultMediaSourceFactory: a media source for a non-HLS URI; a DRM provider is taken, as nothing is decrypted.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class DefaultMediaSourceFactory {
    private final DataSource.Factory data;

    public DefaultMediaSourceFactory(DataSource.Factory data) { this.data = data; }

    public DefaultMediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider value) { return this; }

    public MediaSource createMediaSource(final MediaItem item) {
        return new MediaSource() {
            @Override public void open() throws IOException { data.createDataSource().open(item.uri); }
        };
    }
}
