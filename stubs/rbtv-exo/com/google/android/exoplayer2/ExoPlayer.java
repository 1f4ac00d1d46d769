/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * ExoPlayer and its Builder: the builder keeps the looper that callbacks are posted on.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public interface ExoPlayer extends Player {
    void setVideoTextureView(TextureView view);
    void setMediaSource(MediaSource source);

    final class Builder {
        private Looper looper = Looper.getMainLooper();

        public Builder(Context context, RenderersFactory renderers) {}
        public Builder setLooper(Looper value) { looper = value; return this; }
        public Builder setTrackSelector(TrackSelector value) { return this; }
        public Builder setLoadControl(LoadControl value) { return this; }
        public ExoPlayer build() { return new ExoPlayerImpl(looper); }
    }
}
