/*
 * Picks the first usable stream source for one named channel from the sports catalog. The
 * no-argument resolve wires the catalog lookup and a network probe into the two-argument form.
 * That form accepts token-API sources by validating their JSON descriptor and accepts plain
 * sources by checking that the address serves an HLS playlist. playbackHeaders merges page-derived
 * headers into supplied ones for playback.
 */
package app.elvolia;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

final class EspnDeportesResolver {
    /**
     * Lets the selection loop run with any source list and any probe.
     */
    interface Catalog {
        List<SportsEvent.Source> sources() throws Exception;
    }

    interface Probe {
        boolean playable(SportsEvent.Source source) throws Exception;
    }

    static SportsEvent.Source resolve() throws Exception {
        return resolve(
                () -> WiwySportCatalog.channelSources("ESPN DEPORTES HD"),
                EspnDeportesResolver::playlist);
    }

    static SportsEvent.Source resolve(Catalog catalog, Probe probe)
            throws Exception {
        // seen skips repeats, keyed by descriptor or by url; last keeps the most recent failure as
        // the cause of the final exception.
        Set<String> seen = new HashSet<>();
        Exception last = null;
        for (SportsEvent.Source source : catalog.sources()) {
            // Checked before each source so a cancelled caller stops between probes.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            if (!source.wiwyTokenApi.isEmpty()) {
                try {
                    JSONObject descriptor = new JSONObject(source.wiwyTokenApi);
                    String type = descriptor.optString("type", "");
                    String address = descriptor.optString(
                            "embed".equals(type) ? "api" : "url", "");
                    URI uri = new URI(address.split("\\|", 2)[0]);
                    if (("embed".equals(type) || "ls".equals(type))
                            && uri.getHost() != null
                            && ("https".equalsIgnoreCase(uri.getScheme())
                            || "http".equalsIgnoreCase(uri.getScheme()))
                            && seen.add(source.wiwyTokenApi)) {
                        return source;
                    }
                } catch (Exception error) {
                    last = error;
                }
                // Descriptor sources never reach the probe, whether they are accepted, rejected or
                // fail to parse.
                continue;
            }
            if (source.url.isEmpty() || !seen.add(source.url)) {
                continue;
            }
            try {
                if (probe.playable(source)) {
                    return source;
                }
            } catch (InterruptedIOException cancelled) {
                if (Thread.currentThread().isInterrupted()) {
                    throw cancelled;
                }
                last = cancelled;
            } catch (Exception error) {
                last = error;
            }
        }
        // Reached when the list is empty or when every source failed.
        throw new IOException("No active ESPN Deportes HD playlist", last);
    }

    private static boolean playlist(SportsEvent.Source source)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(source.url).openConnection();
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(6000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        for (Map.Entry<String, String> header : source.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            if (connection.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                // Examines a single read of at most 256 bytes; leading whitespace is trimmed
                // before the #EXTM3U check, and an empty body fails.
                byte[] prefix = new byte[256];
                int count = in.read(prefix);
                return count > 0 && new String(
                        prefix, 0, count, StandardCharsets.UTF_8)
                        .trim().startsWith("#EXTM3U");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Adds the page's user agent, referer and cookies to the supplied
     * headers without overriding values already present.
     */
    static Map<String, String> playbackHeaders(String page, String userAgent,
                                               String cookies,
                                               Map<String, String> supplied) {
        // Case-insensitive keys make user-agent and User-Agent the same entry, so a supplied value
        // under any casing blocks the page value.
        Map<String, String> result = new TreeMap<>(
                String.CASE_INSENSITIVE_ORDER);
        result.putAll(supplied);
        if (userAgent != null && !userAgent.isEmpty()) {
            LegacyFunctions.putIfAbsent(result, "User-Agent", userAgent);
        }
        if (page != null && !page.isEmpty()) {
            LegacyFunctions.putIfAbsent(result, "Referer", page);
        }
        if (cookies != null && !cookies.isEmpty()) {
            LegacyFunctions.putIfAbsent(result, "Cookie", cookies);
        }
        return result;
    }
}
