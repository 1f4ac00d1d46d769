/*
 * Finds the HLS stream behind a sports embed page. The descriptor is the Wiwy token-API JSON
 * {"type":"embed","api":"<page>|Name=value&Name=value","url":""}: the page address, then the
 * request headers the page wants. openEmbed loads the page in a hidden WebView (the caller attaches
 * it) and watches its requests for a playlist, and meanwhile reads the page itself for a playlist
 * address, keeping its cookies in the CookieManager. The first playlist found is handed to the
 * callback with the page's headers, on the main thread; if neither finds one, failed is called.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WiwySportStreamResolver {
    private static final Pattern PLAYLIST =
            Pattern.compile("https?:\\\\?/\\\\?/[^\\s'\"<>]+?\\.m3u8[^\\s'\"<>]*");

    interface Callback {
        void resolved(String url, Map<String, String> headers);
        void failed(String reason);
    }

    private WiwySportStreamResolver() {
    }

    static WebView openEmbed(Activity activity, String tokenApi, Callback callback)
            throws Exception {
        return openEmbed((Context) activity, tokenApi, callback);
    }

    static WebView openEmbed(Context context, String tokenApi, Callback callback)
            throws Exception {
        JSONObject descriptor = new JSONObject(tokenApi);
        String[] api = descriptor.optString("api", "").split("\\|", 2);
        String page = api[0];
        Map<String, String> headers = new HashMap<>();
        if (api.length > 1) {
            for (String pair : api[1].split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) headers.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        if (!headers.containsKey("Referer")) headers.put("Referer", page);
        Handler main = new Handler(Looper.getMainLooper());
        AtomicBoolean done = new AtomicBoolean();
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (headers.containsKey("User-Agent")) {
            view.getSettings().setUserAgentString(headers.get("User-Agent"));
        }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                              WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains(".m3u8") && done.compareAndSet(false, true)) {
                    main.post(() -> callback.resolved(url, headers));
                }
                return null;
            }
        });
        view.loadUrl(page, headers);
        new Thread(() -> {
            try {
                String stream = scan(page, headers);
                if (done.compareAndSet(false, true)) main.post(() -> callback.resolved(stream, headers));
            } catch (Exception error) {
                if (done.compareAndSet(false, true)) main.post(() -> callback.failed(String.valueOf(error)));
            }
        }, "WiwyEmbedScan").start();
        return view;
    }

    /** Reads the page with its headers, keeps its cookies and returns its first playlist. */
    private static String scan(String page, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            int status = connection.getResponseCode();
            if (status != 200) throw new IOException("Embed page HTTP " + status);
            List<String> cookies = null;
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(field.getKey())) cookies = field.getValue();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    if (body.size() + read > 1024 * 1024) throw new IOException("Embed page too large");
                    body.write(buffer, 0, read);
                }
            }
            Matcher match = PLAYLIST.matcher(new String(body.toByteArray(), StandardCharsets.UTF_8));
            if (!match.find()) throw new IOException("Embed page has no stream");
            String stream = match.group().replace("\\/", "/");
            if (cookies != null) {
                for (String cookie : cookies) CookieManager.getInstance().setCookie(stream, cookie);
            }
            return stream;
        } finally {
            connection.disconnect();
        }
    }
}
