/*
 * Turns a channel page and one of its player option URLs into a playable HLS playlist URL plus the
 * request headers the player should send. resolve drives a three-hop chain through fetch. The
 * option page's HTML yields a stream-page iframe for the same canal, the stream page yields a
 * manifest URL, and the manifest is fetched to confirm it really is a playlist. Every URL,
 * including each redirect hop, must pass the host, path and query checks before any request is
 * made. Results are stored in a shared map keyed by option URL, with an expiry taken from the
 * manifest token and capped at one minute ahead.
 */
package app.elvolia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TvPlusResolver {
    private static final String SITE = "www.tvplusgratis.org";
    private static final String MEDIA = "deportes.ksdjugfssddeports.com";
    /**
     * Caps on downloaded bytes: 2 MiB for the HTML pages and 128 KiB for the playlist itself.
     */
    private static final int BODY_LIMIT = 2 * 1024 * 1024;
    private static final int MANIFEST_LIMIT = 128 * 1024;
    /**
     * CACHE_MILLIS is the longest a result may live, and EXPIRY_MARGIN is subtracted from the
     * token's own expiry so a result lapses a minute before the source does.
     */
    private static final long CACHE_MILLIS = 60_000;
    private static final long EXPIRY_MARGIN = 60_000;
    /**
     * Shared by all callers; a concurrent map keeps parallel resolve and invalidate calls from
     * corrupting it.
     */
    private static final Map<String, Resolved> CACHE = new ConcurrentHashMap<>();
    /**
     * Group 1 captures the opening quote so the backreference ends the src value at the matching
     * quote, and group 2 is the URL; DOTALL lets the tag span lines.
     */
    private static final Pattern IFRAME = Pattern.compile("<iframe\\b[^>]*?\\bsrc\\s*=\\s*(['\"])(.*?)\\1", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Stops at whitespace, quotes, angle brackets, backtick or backslash, so a URL inside a script
     * string ends at its delimiter.
     */
    private static final Pattern WEB_URL = Pattern.compile("https://[^\\s'\"<>`\\\\]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    /**
     * Matches decimal or hex numeric character references such as &#38; or &#x26;.
     */
    private static final Pattern ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);", Pattern.CASE_INSENSITIVE);

    /**
     * Immutable result; the headers are copied into an unmodifiable map, so later changes to the
     * caller's map do not reach it.
     */
    public static final class Resolved {
        public final String url;
        public final Map<String, String> headers;
        public final long expiresAtMillis;

        Resolved(String streamUrl, Map<String, String> streamHeaders, long expires) {
            url = streamUrl;
            headers = Collections.unmodifiableMap(new HashMap<>(streamHeaders));
            expiresAtMillis = expires;
        }
    }

    private TvPlusResolver() {}

    /**
     * Both URLs are validated before any network access, so a bad input fails with IOException
     * without a request.
     */
    public static Resolved resolve(String pageUrl, String optionUrl) throws IOException {
        requirePage(pageUrl);
        requireBridge(optionUrl);
        // Dropping the old entry first means that if any later step throws, no stale entry is left
        // for this option.
        CACHE.remove(optionUrl);
        // The option page is requested with the channel page as Referer; the stream page below is
        // requested with none.
        String stream = streamFromHtml(fetch(optionUrl, pageUrl, 0, BODY_LIMIT), optionUrl);
        String manifest = manifestFromHtml(fetch(stream, null, 1, BODY_LIMIT));
        long expires = cacheExpiry(manifest, System.currentTimeMillis());
        // cacheExpiry returns a past time when the token's expiry minus the margin is already
        // behind now, so such a source is rejected here rather than handed out.
        if (expires <= System.currentTimeMillis()) {
            throw new IOException("TV source has expired; refresh required");
        }
        // The Referer is the stream page; stripping a byte order mark and trimming lets a playlist
        // with leading BOM or whitespace still pass the #EXTM3U check.
        String playlist = fetch(manifest, stream, 2, MANIFEST_LIMIT)
                .replace("\uFEFF", "").trim();
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("TV source did not return an HLS playlist");
        }
        // These mirror the User-Agent and Referer that fetch sent for the playlist, so the player
        // requests it the same way.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0");
        headers.put("Referer", stream);
        Resolved resolved = new Resolved(manifest, headers, expires);
        CACHE.put(optionUrl, resolved);
        return resolved;
    }

    public static void invalidate(String optionUrl) {
        if (optionUrl != null) {
            CACHE.remove(optionUrl);
        }
    }

    /**
     * Returns the first iframe src that passes validStream and carries the same canal as the
     * option URL; for an option with canal=abc, an iframe with canal=xyz is skipped. The HTML is
     * decoded first so entity- or escape-encoded src values compare correctly.
     */
    static String streamFromHtml(String html, String optionUrl) throws IOException {
        requireBridge(optionUrl);
        // requireBridge guarantees canal is present and non-null, so the equals call below cannot
        // throw.
        String channel = query(uri(optionUrl)).get("canal");
        Matcher matcher = IFRAME.matcher(decode(html));
        while (matcher.find()) {
            String candidate = matcher.group(2).trim();
            if (validStream(candidate) && channel.equals(query(uri(candidate)).get("canal"))) {
                return candidate;
            }
        }
        throw new IOException("TV player iframe unavailable");
    }

    /**
     * Scans the decoded HTML for https URLs and returns the first that validManifest accepts;
     * earlier non-matching URLs are ignored.
     */
    static String manifestFromHtml(String html) throws IOException {
        Matcher matcher = WEB_URL.matcher(decode(html));
        while (matcher.find()) {
            if (validManifest(matcher.group())) {
                return matcher.group();
            }
        }
        throw new IOException("TV HLS source unavailable");
    }

    /**
     * Example: token x-1000000000-1000000600 splits into three parts whose last two have ten
     * digits, so sourceExpiry is 1000000000000 minus 60000; a token without that tail keeps
     * Long.MAX_VALUE and the result is simply now plus one minute.
     */
    static long cacheExpiry(String manifestUrl, long currentMillis) throws IOException {
        requireManifest(manifestUrl);
        // requireManifest already proved token is the only parameter and matches its pattern, so
        // it is non-null here.
        String token = query(uri(manifestUrl)).get("token");
        String[] parts = token.split("-");
        long sourceExpiry = Long.MAX_VALUE;
        // The token ends with two epoch-second fields; the first of them is the expiry.
        if (parts.length >= 3 && parts[parts.length - 1].matches("[0-9]{9,12}")
                && parts[parts.length - 2].matches("[0-9]{9,12}")) {
            // An overflow or parse failure is reported as IOException rather than a runtime
            // exception.
            try {
                sourceExpiry = Math.multiplyExact(Long.parseLong(parts[parts.length - 2]), 1_000L)
                        - EXPIRY_MARGIN;
            } catch (ArithmeticException | NumberFormatException error) {
                throw new IOException("Invalid TV source expiration", error);
            }
        }
        return Math.min(currentMillis + CACHE_MILLIS, sourceExpiry);
    }

    static String decode(String value) {
        if (value == null) return "";
        String result = value.replace("\\/", "/");
        Matcher unicode = UNICODE.matcher(result);
        StringBuffer unicoded = new StringBuffer();
        while (unicode.find()) {
            // quoteReplacement is required because a decoded character may be $ or a backslash,
            // which appendReplacement would otherwise treat as group syntax.
            unicode.appendReplacement(unicoded,
                    Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(unicode.group(1), 16))));
        }
        unicode.appendTail(unicoded);
        result = unicoded.toString()
                .replace("&amp;", "&").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'");
        Matcher entity = ENTITY.matcher(result);
        StringBuffer decoded = new StringBuffer();
        while (entity.find()) {
            String text = entity.group(1);
            String replacement = entity.group();
            try {
                boolean hex = text.startsWith("x") || text.startsWith("X");
                // Digits too large for int raise NumberFormatException, an
                // IllegalArgumentException, so the reference is left as written; code points above
                // the BMP become a surrogate pair.
                int codePoint = Integer.parseInt(hex ? text.substring(1) : text,
                        hex ? 16 : 10);
                if (Character.isValidCodePoint(codePoint)) {
                    replacement = new String(Character.toChars(codePoint));
                }
            } catch (IllegalArgumentException ignored) {
            }
            entity.appendReplacement(decoded, Matcher.quoteReplacement(replacement));
        }
        entity.appendTail(decoded);
        return decoded.toString();
    }

    /**
     * Accepts only the stream host's /stream.php with exactly three parameters: a valid canal,
     * target of 1, 2 or 3, and sig of 64 hex digits. Parse or duplicate-parameter failures yield
     * false instead of an exception.
     */
    static boolean validStream(String url) {
        try {
            URI uri = uri(url);
            Map<String, String> query = query(uri);
            return safe(uri, MEDIA) && "/stream.php".equals(uri.getRawPath())
                    && query.size() == 3 && channel(query.get("canal"))
                    && LegacyFunctions.value(query, "target").matches("[123]")
                    && LegacyFunctions.value(query, "sig").matches("[0-9a-fA-F]{64}");
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Accepts only /playlist/<digits>/index.m3u8 on the media host with a single token of 10 to
     * 1024 letters, digits, underscores or hyphens.
     */
    static boolean validManifest(String url) {
        try {
            URI uri = uri(url);
            Map<String, String> query = query(uri);
            return safe(uri, MEDIA)
                    && uri.getRawPath().matches("/playlist/[0-9]+/index\\.m3u8")
                    && query.size() == 1
                    && LegacyFunctions.value(query, "token").matches("[a-zA-Z0-9_-]{10,1024}");
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * A channel page must be an https page on the site with a path like /name-en-vivo.php and no
     * query.
     */
    static void requirePage(String url) throws IOException {
        URI uri = uri(url);
        if (!safe(uri, SITE) || !uri.getRawPath().matches("/[a-z0-9-]+-en-vivo\\.php")
                || uri.getRawQuery() != null) {
            throw new IOException("Untrusted TV channel page");
        }
    }

    /**
     * An option URL must be /live/core.php, /live2/core.php or /live3/core.php on the site,
     * carrying canal as its only parameter.
     */
    static void requireBridge(String url) throws IOException {
        URI uri = uri(url);
        Map<String, String> query = query(uri);
        if (!safe(uri, SITE) || !uri.getRawPath().matches("/live[23]?/core\\.php")
                || query.size() != 1 || !channel(query.get("canal"))) {
            throw new IOException("Untrusted TV player option");
        }
    }

    private static void requireManifest(String url) throws IOException {
        if (!validManifest(url)) {
            throw new IOException("Untrusted TV HLS URL");
        }
    }

    private static boolean channel(String value) {
        return value != null && value.matches("[a-z0-9_-]{1,64}");
    }

    /**
     * An unparseable host makes getHost return null, which equalsIgnoreCase rejects; a URL with
     * user info, a fragment or any port other than the default or 443 also fails.
     */
    private static boolean safe(URI uri, String host) {
        return "https".equalsIgnoreCase(uri.getScheme())
                && host.equalsIgnoreCase(uri.getHost())
                && uri.getRawUserInfo() == null
                && uri.getRawFragment() == null
                && (uri.getPort() == -1 || uri.getPort() == 443);
    }

    private static URI uri(String url) throws IOException {
        try {
            // Null is parsed as an empty URI, which has no scheme and therefore fails every host
            // check.
            return new URI(url == null ? "" : url);
        } catch (URISyntaxException error) {
            throw new IOException("Invalid TV source URL", error);
        }
    }

    /**
     * Keys and values are percent-decoded, so a plus sign becomes a space; a part without = gets
     * an empty value. Repeated keys are rejected so a second canal cannot shadow the first, and
     * malformed escapes surface as IOException.
     */
    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> result = new HashMap<>();
        String rawQuery = uri.getRawQuery();
        if (rawQuery == null) return result;
        try {
            for (String part : rawQuery.split("&")) {
                String[] bits = part.split("=", 2);
                String key = URLDecoder.decode(bits[0], "UTF-8");
                if (result.containsKey(key)) {
                    throw new IOException("Duplicate TV URL parameter");
                }
                result.put(key, URLDecoder.decode(bits.length > 1 ? bits[1] : "", "UTF-8"));
            }
            return result;
        } catch (IllegalArgumentException error) {
            throw new IOException("Invalid TV URL parameters", error);
        }
    }

    // mode 0: player option page, 1: stream page, 2: HLS playlist; every hop is revalidated.
    private static String fetch(String url, String referer, int mode, int limit)
            throws IOException {
        // Allows up to four requests, the original plus three redirects; each target is checked
        // against the rule for its mode before connecting, so a redirect off the allowed host or
        // path fails.
        String current = url;
        for (int redirected = 0; redirected <= 3; redirected++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new IOException("TV source loading cancelled");
            }
            if (mode == 0) requireBridge(current);
            else if (mode == 1) {
                if (!validStream(current)) {
                    throw new IOException("Untrusted TV stream redirect");
                }
            } else {
                requireManifest(current);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            // Redirects are followed by hand so that every Location is revalidated by the loop.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Accept",
                    mode == 2 ? "application/vnd.apple.mpegurl,*/*" : "text/html,*/*");
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
            try {
                int code = connection.getResponseCode();
                if (code >= 300 && code <= 399) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) {
                        throw new IOException("TV source redirected without a destination");
                    }
                    // Location is resolved against the current URL, so relative redirects work.
                    current = new URL(new URL(current), location).toString();
                    continue;
                }
                if (code != 200) {
                    throw new IOException("TV source HTTP " + code);
                }
                // A declared length over the limit fails early; an unknown length of -1 passes and
                // the read loop enforces the cap.
                if (connection.getContentLength() > limit) {
                    throw new IOException("TV source response too large");
                }
                try (InputStream input = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException("TV source loading cancelled");
                        }
                        // Checked before writing, so the buffer never grows beyond the limit.
                        if (output.size() + read > limit) {
                            throw new IOException("TV source response too large");
                        }
                        output.write(buffer, 0, read);
                    }
                    // Always decoded as UTF-8, whatever charset the response declares.
                    return new String(output.toByteArray(), StandardCharsets.UTF_8);
                }
            } finally {
                // Runs on every exit, including the redirect continue.
                connection.disconnect();
            }
        }
        // Reached only when all four responses were redirects.
        throw new IOException("Too many TV source redirects");
    }
}
