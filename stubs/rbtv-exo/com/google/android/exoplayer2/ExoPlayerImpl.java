/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * The player: prepare opens the media source's URI off the main thread (HTTP with the request
 * headers, or a file or content URI) and decodes nothing. Listeners hear BUFFERING, then READY when
 * it opened or an error with the code name when it did not; playing follows play-when-ready.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler;
    private final List<Listener> listeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE, generation;
    private boolean playWhenReady, playing;
    private long position;

    ExoPlayerImpl(Looper looper) { handler = new Handler(looper); }

    @Override public void addListener(Listener listener) { listeners.add(listener); }
    @Override public void setVideoTextureView(TextureView view) {}
    @Override public void setMediaSource(MediaSource value) { source = value; position = 0; }
    @Override public void setPlayWhenReady(boolean value) { playWhenReady = value; update(state); }
    @Override public void play() { setPlayWhenReady(true); }
    @Override public void pause() { setPlayWhenReady(false); }
    @Override public void seekTo(long positionMs) { position = positionMs; }
    @Override public boolean isPlaying() { return playing; }
    @Override public long getCurrentPosition() { return position; }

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
        if (next != state) {
            state = next;
            for (Listener listener : new ArrayList<>(listeners)) listener.onPlaybackStateChanged(next);
        }
        boolean now = playWhenReady && state == STATE_READY;
        if (now == playing) return;
        playing = now;
        for (Listener listener : new ArrayList<>(listeners)) listener.onIsPlayingChanged(now);
    }
}
