/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * DataSource: reads a URI whole.
 */
package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    byte[] read(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
