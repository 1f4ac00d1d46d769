/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * MediaItem: the URI to play.
 */
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) { this.uri = uri; }

    public static MediaItem fromUri(String uri) { return new MediaItem(Uri.parse(uri)); }
}
