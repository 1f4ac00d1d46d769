/*
 * Client of the first sports server ("Servidor 1"). It lists the events of a sport and day as the
 * feed JSON that SportsParser reads (plus "streamAvailable"), and the streams of one event. Event ids get the "rb:" prefix.
 * Every list answer is kept in memory and written to files/rbtv-events, so the panel can show the
 * last catalog of each sport before the network answers. A 429 answer starts a cooldown of the
 * server's Retry-After seconds; until it ends, load throws RateLimitException without a request.
 */
package app.elvolia;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RbClient {
    static final String BASE = "https://api.rbtv.example/v1/";
    private static final Map<String, List<SportsEvent>> CACHE = new HashMap<>();
    private static volatile File cacheDir;
    private static volatile long cooldownUntil;
    private static volatile String session = "";

    private RbClient() {}

    /** Thrown while the server asks the app to wait (HTTP 429). */
    static final class RateLimitException extends IOException {
        RateLimitException(long millis) {
            super("Servidor 1 rate limit: retry in " + millis + " ms");
        }
    }

    static void initializeCache(Context context) {
        if (cacheDir == null) cacheDir = new File(context.getFilesDir(), "rbtv-events");
    }

    static long retryAfterMillis() {
        return Math.max(0L, cooldownUntil - System.currentTimeMillis());
    }

    /** sport is a rail code or "all"; date is yyyy-MM-dd or "" for every day. */
    static List<SportsEvent> load(String sport, String date) throws Exception {
        long wait = retryAfterMillis();
        if (wait > 0L) throw new RateLimitException(wait);
        String body = get(BASE + "events?sport=" + Uri.encode(sport) + "&date=" + Uri.encode(date), false);
        List<SportsEvent> events = parse(body);
        synchronized (CACHE) {
            CACHE.put(sport + "|" + date, events);
        }
        File file = diskFile(sport, date);
        if (file != null) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The disk copy only speeds up the next start.
            }
        }
        return snapshots(events);
    }

    /** The last list loaded in this process, or null. */
    static List<SportsEvent> cachedEvents(String sport, String date) {
        synchronized (CACHE) {
            List<SportsEvent> events = CACHE.get(sport + "|" + date);
            return events == null ? null : snapshots(events);
        }
    }

    static List<SportsEvent> cachedOrDiskEvents(String sport, String date) {
        List<SportsEvent> cached = cachedEvents(sport, date);
        if (cached != null) return cached;
        File file = diskFile(sport, date);
        if (file == null || !file.isFile()) return new ArrayList<>();
        try (InputStream in = new java.io.FileInputStream(file)) {
            return parse(SportsStore.readText(in));
        } catch (Exception unreadable) {
            return new ArrayList<>();
        }
    }

    /** Opens the stream session ahead of the first lookup. */
    static void preparePlayback() throws Exception {
        JSONObject answer = new JSONObject(get(BASE + "session", true));
        session = answer.getString("session");
    }

    /** Replaces the event's Servidor 1 sources with the streams the server lists now. */
    static void listStreams(SportsEvent event) throws Exception {
        String id = event.id.startsWith("rb:") ? event.id : event.server1EventId;
        if (!id.startsWith("rb:")) return;
        if (session.isEmpty()) preparePlayback();
        String body;
        try {
            body = get(BASE + "events/" + Uri.encode(id.substring(3)) + "/streams", false);
        } catch (SessionExpired expired) {
            preparePlayback();
            body = get(BASE + "events/" + Uri.encode(id.substring(3)) + "/streams", false);
        }
        JSONArray streams = new JSONObject(body).getJSONArray("streams");
        List<SportsEvent.Source> found = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            SportsEvent.Source source = new SportsEvent.Source(
                    stream.optString("name", "Principal"), stream.optString("url", ""));
            source.rbStreamId = stream.optLong("streamId");
            source.rbMatchId = stream.optLong("matchId");
            source.rbSportType = stream.optInt("sportType");
            source.rbSiteType = stream.optInt("siteType");
            source.rbNeedsResolution = stream.optBoolean("needsResolution");
            source.drmApi = stream.optString("drmApi", "");
            source.drmScheme = stream.optInt("drmScheme");
            JSONObject headers = stream.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    source.headers.put(name, headers.getString(name));
                }
            }
            found.add(source);
        }
        for (Iterator<SportsEvent.Source> old = event.sources.iterator(); old.hasNext(); ) {
            SportsEvent.Source source = old.next();
            if (source.rbStreamId > 0L || source.rbNeedsResolution) old.remove();
        }
        event.sources.addAll(0, found);
    }

    private static List<SportsEvent> parse(String body) throws Exception {
        List<SportsEvent> events = SportsParser.parse(body);
        JSONArray raw = new JSONObject(body).getJSONArray("events");
        for (int i = 0; i < events.size(); i++) {
            SportsEvent event = events.get(i);
            event.streamAvailable = raw.getJSONObject(i).optBoolean("streamAvailable");
            event.id = "rb:" + event.id;
            event.serverLabel = SportsEventSources.SERVER_1;
            if (!event.homeScore.isEmpty() || !event.awayScore.isEmpty()) event.scoreSource = "rbtv";
        }
        return events;
    }

    private static List<SportsEvent> snapshots(List<SportsEvent> events) {
        List<SportsEvent> copy = new ArrayList<>(events.size());
        for (SportsEvent event : events) copy.add(event.snapshot());
        return copy;
    }

    private static File diskFile(String sport, String date) {
        File dir = cacheDir;
        return dir == null ? null : new File(dir, (sport + "_" + date).replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
    }

    private static final class SessionExpired extends IOException {
        SessionExpired() { super("Servidor 1 session expired"); }
    }

    private static String get(String address, boolean post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(8_000);
        connection.setReadTimeout(12_000);
        connection.setRequestProperty("Accept", "application/json");
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        } else if (!session.isEmpty()) {
            connection.setRequestProperty("X-Session", session);
        }
        try {
            int code = connection.getResponseCode();
            if (code == 429) {
                long seconds = 30L;
                try {
                    seconds = Long.parseLong(String.valueOf(connection.getHeaderField("Retry-After")).trim());
                } catch (NumberFormatException unreadable) {
                    // Keeps the default wait.
                }
                cooldownUntil = System.currentTimeMillis() + seconds * 1000L;
                throw new RateLimitException(seconds * 1000L);
            }
            if (code == 401) throw new SessionExpired();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Servidor 1 HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                return SportsStore.readText(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
