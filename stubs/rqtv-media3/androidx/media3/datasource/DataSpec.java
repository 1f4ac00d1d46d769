/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * DataSpec: the URI a transfer reads, as the transfer listener hears it.
 */
package androidx.media3.datasource;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) { this.uri = uri; }
}
