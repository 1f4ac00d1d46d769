/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * PlaybackException: the error handed to onPlayerError, named by its code, with the IOException as its cause.
 */
package androidx.media3.common;

public class PlaybackException extends Exception {
    private final String codeName;

    public PlaybackException(String codeName, Throwable cause) {
        super(codeName, cause);
        this.codeName = codeName;
    }

    public String getErrorCodeName() { return codeName; }
}
