/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * The player: prepare opens the media source off the main thread and decodes nothing, so no frame is ever
 * rendered. Listeners hear BUFFERING, then READY when it opened, or an error with the code name when it did not.
 */
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler;
    private final List<Listener> listeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE, generation;

    ExoPlayerImpl(Looper looper) { handler = new Handler(looper); }

    @Override public void addListener(Listener listener) { listeners.add(listener); }
    @Override public void setVideoSurface(Surface surface) {}
    @Override public void setMediaSource(MediaSource value) { source = value; }
    @Override public void setPlayWhenReady(boolean value) {}

    @Override public void stop() {
        generation++;
        update(STATE_IDLE);
    }

    @Override public void clearMediaItems() {
        generation++;
        source = null;
    }

    @Override public void release() {
        generation++;
        listeners.clear();
    }

    @Override public void prepare() {
        if (source == null) return;
        // A later prepare or release makes the result of this one stale.
        final int prepared = ++generation;
        final MediaSource opening = source;
        update(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override public void run() {
                PlaybackException failure = null;
                try {
                    opening.open();
                } catch (IOException error) {
                    failure = new PlaybackException(error.getMessage() != null
                            && error.getMessage().startsWith("HTTP ")
                            ? "ERROR_CODE_IO_BAD_HTTP_STATUS"
                            : "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", error);
                }
                final PlaybackException result = failure;
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (prepared != generation) return;
                        update(result == null ? STATE_READY : STATE_IDLE);
                        if (result != null) for (Listener listener : new ArrayList<>(listeners))
                            listener.onPlayerError(result);
                    }
                });
            }
        }).start();
    }

    private void update(int next) {
        if (next == state) return;
        state = next;
        for (Listener listener : new ArrayList<>(listeners)) listener.onPlaybackStateChanged(next);
    }
}
