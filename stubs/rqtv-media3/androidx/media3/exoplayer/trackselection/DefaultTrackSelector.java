/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player and RqTvPlusStartup reach by reflection.
 * DefaultTrackSelector: selects nothing, as nothing is decoded.
 */
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Context context) {}
}
