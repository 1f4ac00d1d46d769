/*
 * Stream addresses of the JrFlix (BudTV line) channels. Each channel code has a fixed "pending"
 * address on live.btv.mx; the server answers it with a redirect to the channel's current HLS
 * source, which resolve follows and checks. The last source seen for a code is remembered, so url
 * hands it out for new rows and codeForUrl maps both kinds of address back to the code.
 */
package app.elvolia;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JrFlixRemoteConfig {
    static final String PENDING = "http://live.btv.mx:9000/hls/budtvline/pending/";
    private static final Map<String, String> SOURCES = new ConcurrentHashMap<>();

    private JrFlixRemoteConfig() {
    }

    /** The remembered source for the code, else the fallback address. */
    public static String url(String code, String fallbackM3u8) {
        String source = code == null ? null : SOURCES.get(code);
        return source != null ? source : fallbackM3u8;
    }

    /** The code a pending or remembered address belongs to; "" for any other address. */
    public static String codeForUrl(String url) {
        if (url == null) return "";
        if (url.startsWith(PENDING) && url.endsWith(".m3u8")) {
            return url.substring(PENDING.length(), url.length() - ".m3u8".length());
        }
        for (Map.Entry<String, String> entry : SOURCES.entrySet()) {
            if (entry.getValue().equals(url)) return entry.getKey();
        }
        return "";
    }

    /** Asks the code's pending address for a fresh source and returns where it led. */
    public static String resolve(Context context, String code, String originalUrl)
            throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(PENDING + code + ".m3u8").openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setInstanceFollowRedirects(true);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("JrFlix source HTTP " + status + " for " + code);
            }
            byte[] head = new byte[7];
            int read = 0;
            try (InputStream input = connection.getInputStream()) {
                for (int n; read < head.length && (n = input.read(head, read, head.length - read)) > 0;) {
                    read += n;
                }
            }
            if (!"#EXTM3U".equals(new String(head, 0, read, StandardCharsets.US_ASCII))) {
                throw new IOException("JrFlix source is not a playlist: " + code);
            }
            return connection.getURL().toString();
        } finally {
            connection.disconnect();
        }
    }

    public static void remember(String code, String source) {
        if (code != null && source != null && !source.isEmpty()) SOURCES.put(code, source);
    }
}
