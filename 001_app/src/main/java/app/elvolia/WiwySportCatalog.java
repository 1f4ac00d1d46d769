/*
 * Client of the second sports server ("Servidor 2"). Its catalog is one list of every sport in the
 * feed JSON that SportsParser reads; each entry also names the path of its links list ("links"),
 * which becomes wiwyLinksPath. Event ids get the "ws:" prefix. The catalog is kept in memory and in
 * files/wiwy-events.json and counts as stale after two minutes. A links list holds the event's
 * servers: name, url, headers, and for embedded players a token api descriptor and DRM fields.
 */
package app.elvolia;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class WiwySportCatalog {
    static final String BASE = "https://sports.wiwy.example";
    private static final long FRESH_MS = 120_000L;
    private static volatile List<SportsEvent> cached;
    private static volatile long loadedAt;
    private static volatile File diskFile;

    private WiwySportCatalog() {}

    static void initializeDiskCache(Context context) {
        if (diskFile == null) diskFile = new File(context.getFilesDir(), "wiwy-events.json");
    }

    static boolean needsRefresh() {
        return cached == null || System.currentTimeMillis() - loadedAt > FRESH_MS;
    }

    static synchronized List<SportsEvent> loadEvents() throws Exception {
        String body = get(BASE + "/api/events.json");
        List<SportsEvent> events = parse(body);
        cached = events;
        loadedAt = System.currentTimeMillis();
        File file = diskFile;
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The disk copy only speeds up the next start.
            }
        }
        return snapshots(events);
    }

    static List<SportsEvent> cachedEvents() {
        List<SportsEvent> events = cached;
        File file = diskFile;
        if (events == null && file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                events = parse(SportsStore.readText(in));
                cached = events;
            } catch (Exception unreadable) {
                events = null;
            }
        }
        return events == null ? new ArrayList<>() : snapshots(events);
    }

    /** Lists the servers of a catalog event; its links path comes from the catalog if missing. */
    static void listStreams(SportsEvent event) throws Exception {
        if (event.wiwyLinksPath.isEmpty()) {
            for (SportsEvent known : cachedEvents()) {
                if (known.id.equals(event.id) || known.id.equals(event.server2EventId)) {
                    event.wiwyLinksPath = known.wiwyLinksPath;
                }
            }
        }
        appendStreams(event);
    }

    /** Adds the servers of every links path of the event that it doesn't hold yet. */
    static void appendStreams(SportsEvent event) throws Exception {
        List<String> paths = new ArrayList<>(event.wiwyLinksPaths);
        if (!event.wiwyLinksPath.isEmpty()) paths.add(0, event.wiwyLinksPath);
        for (String path : paths) {
            for (SportsEvent.Source source : links(get(BASE + path))) {
                boolean known = false;
                for (SportsEvent.Source old : event.sources) {
                    known |= old.url.equals(source.url) && old.wiwyTokenApi.equals(source.wiwyTokenApi);
                }
                if (!known) event.sources.add(source);
            }
        }
    }

    /** The servers of a TV channel, by its catalog name. */
    static List<SportsEvent.Source> channelSources(String channelName) throws Exception {
        return links(get(BASE + "/api/channels?name=" + Uri.encode(channelName)));
    }

    private static List<SportsEvent.Source> links(String body) throws Exception {
        JSONArray links = new JSONObject(body).getJSONArray("links");
        List<SportsEvent.Source> sources = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            SportsEvent.Source source = new SportsEvent.Source(
                    link.optString("name", "Principal"), link.optString("url", ""));
            source.serverLabels.add(SportsEventSources.SERVER_2);
            Object token = link.opt("tokenApi");
            if (token != null) source.wiwyTokenApi = token.toString();
            source.drmApi = link.optString("drmApi", "");
            source.drmScheme = link.optInt("drmScheme");
            JSONObject headers = link.optJSONObject("headers");
            if (headers != null) {
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    source.headers.put(name, headers.getString(name));
                }
            }
            sources.add(source);
        }
        return sources;
    }

    private static List<SportsEvent> parse(String body) throws Exception {
        List<SportsEvent> events = SportsParser.parse(body);
        JSONArray raw = new JSONObject(body).getJSONArray("events");
        for (int i = 0; i < events.size(); i++) {
            SportsEvent event = events.get(i);
            event.id = "ws:" + event.id;
            event.serverLabel = SportsEventSources.SERVER_2;
            event.wiwyLinksPath = raw.getJSONObject(i).optString("links", "");
            event.wiwyEndMillis = SportsEventMerger.startMillis(raw.getJSONObject(i).optString("endTime", ""));
        }
        return events;
    }

    private static List<SportsEvent> snapshots(List<SportsEvent> events) {
        List<SportsEvent> copy = new ArrayList<>(events.size());
        for (SportsEvent event : events) copy.add(event.snapshot());
        return copy;
    }

    private static String get(String address) throws IOException {
        return SportsStore.getJson(address, "Servidor 2");
    }
}
