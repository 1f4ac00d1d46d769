/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * Player: the calls ExtraTvHlsPlayer makes, and the callbacks its listener proxy answers.
 */
package androidx.media3.common;

import android.view.Surface;

public interface Player {
    int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3;

    void addListener(Listener listener);
    void setVideoSurface(Surface surface);
    void setPlayWhenReady(boolean playWhenReady);
    void prepare();
    void stop();
    void clearMediaItems();
    void release();

    interface Listener {
        void onPlaybackStateChanged(int state);
        void onRenderedFirstFrame();
        void onPlayerError(PlaybackException error);
    }
}
