/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * ExoPlayer and its Builder: the builder keeps the looper that callbacks are posted on.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.TrackSelector;

public interface ExoPlayer extends Player {
    void setMediaSource(MediaSource source);

    final class Builder {
        private Looper looper = Looper.getMainLooper();

        public Builder(Context context) {}
        public Builder setLooper(Looper value) { looper = value; return this; }
        public Builder setTrackSelector(TrackSelector value) { return this; }
        public ExoPlayer build() { return new ExoPlayerImpl(looper); }
    }
}
