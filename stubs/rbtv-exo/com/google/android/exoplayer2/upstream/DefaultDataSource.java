/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultDataSource: http and https go to the wrapped factory, other URIs (file, content) through
 * the content resolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final DataSource http;

    private DefaultDataSource(Context context, DataSource http) {
        this.context = context;
        this.http = http;
    }

    @Override public void open(Uri uri) throws IOException {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(java.util.Locale.ROOT);
        if (scheme.equals("http") || scheme.equals("https")) {
            http.open(uri);
            return;
        }
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) throw new FileNotFoundException(uri.toString());
        input.close();
    }

    public static final class Factory implements DataSource.Factory {
        private final Context context;
        private final DataSource.Factory http;

        public Factory(Context context, DataSource.Factory http) {
            this.context = context;
            this.http = http;
        }

        @Override public DataSource createDataSource() {
            return new DefaultDataSource(context, http.createDataSource());
        }
    }
}
