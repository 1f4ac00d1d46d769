/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * DefaultHttpDataSource: a GET with the factory's request headers; a status outside 2xx fails as "HTTP <code>".
 * Redirects across http and https are followed only when allowed. Each block read is told to the transfer listener.
 */
package androidx.media3.datasource;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSource implements DataSource {
    private final Factory settings;

    private DefaultHttpDataSource(Factory settings) { this.settings = settings; }

    @Override public byte[] read(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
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
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataSpec spec = new DataSpec(Uri.parse(url.toString()));
                try (InputStream input = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                        if (settings.listener != null) settings.listener.onBytesTransferred(this, spec, true, read);
                    }
                }
                return body.toByteArray();
            } finally {
                connection.disconnect();
            }
        }
    }

    public static final class Factory implements DataSource.Factory {
        private final Map<String, String> headers = new HashMap<>();
        private boolean crossProtocol;
        private TransferListener listener;

        public Factory() {}
        public Factory setDefaultRequestProperties(Map<String, String> value) {
            headers.clear();
            headers.putAll(value);
            return this;
        }
        public Factory setAllowCrossProtocolRedirects(boolean value) { crossProtocol = value; return this; }
        public Factory setTransferListener(TransferListener value) { listener = value; return this; }
        @Override public DataSource createDataSource() { return new DefaultHttpDataSource(this); }
    }
}
