/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * PlaybackException: the error handed to onPlayerError, named by its code.
 */
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    private final String codeName;

    PlaybackException(String codeName, Throwable cause) {
        super(codeName, cause);
        this.codeName = codeName;
    }

    public String getErrorCodeName() { return codeName; }
}
