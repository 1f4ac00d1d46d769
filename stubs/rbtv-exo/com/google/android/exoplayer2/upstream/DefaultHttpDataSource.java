/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultHttpDataSource: a GET with the factory's request headers and timeouts; a status outside
 * 2xx fails as "HTTP <code>". Redirects across http and https are followed only when allowed.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSource implements DataSource {
    private final Factory settings;

    private DefaultHttpDataSource(Factory settings) { this.settings = settings; }

    @Override public void open(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(settings.connectTimeout);
                connection.setReadTimeout(settings.readTimeout);
                for (Map.Entry<String, String> header : settings.headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // HttpURLConnection follows same-protocol redirects itself.
                if (code >= 300 && code < 400 && location != null && settings.crossProtocol && redirects < 5) {
                    url = new URL(url, location);
                    continue;
                }
                if (code < 200 || code > 299) throw new IOException("HTTP " + code);
                return;
            } finally {
                connection.disconnect();
            }
        }
    }

    public static final class Factory implements DataSource.Factory {
        private final Map<String, String> headers = new HashMap<>();
        private int connectTimeout = 8000, readTimeout = 8000;
        private boolean crossProtocol;

        public Factory() {}
        public Factory setDefaultRequestProperties(Map<String, String> value) {
            headers.clear();
            headers.putAll(value);
            return this;
        }
        public Factory setConnectTimeoutMs(int value) { connectTimeout = value; return this; }
        public Factory setReadTimeoutMs(int value) { readTimeout = value; return this; }
        public Factory setAllowCrossProtocolRedirects(boolean value) { crossProtocol = value; return this; }
        @Override public DataSource createDataSource() { return new DefaultHttpDataSource(this); }
    }
}
