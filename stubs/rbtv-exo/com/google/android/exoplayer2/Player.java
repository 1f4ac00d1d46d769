/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * Player: the calls the engine makes on the player, and the callbacks its listener proxy answers.
 */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3;

    void addListener(Listener listener);
    void setPlayWhenReady(boolean playWhenReady);
    void prepare();
    void seekTo(long positionMs);
    void play();
    void pause();
    void release();
    boolean isPlaying();
    long getCurrentPosition();

    interface Listener {
        void onPlaybackStateChanged(int state);
        void onIsPlayingChanged(boolean playing);
        void onPlayerError(PlaybackException error);
    }
}
