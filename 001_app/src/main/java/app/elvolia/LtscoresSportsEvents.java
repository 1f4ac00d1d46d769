/*
 * Client of the third sports server ("Servidor 3", LTScores). Its live list holds the events, in
 * the feed JSON that SportsParser reads, each naming the TV channels that carry it ("channels":
 * channel ids). Event ids get the "lt:" prefix. start loads the list once in the background
 * at a time and keeps it in memory and in files/ltscores-live.json; resolveTvLink asks the server
 * for the current link of one channel.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

final class LtscoresSportsEvents {
    static final String BASE = "https://api.ltscores.example";
    private static final AtomicBoolean LOADING = new AtomicBoolean();
    private static volatile List<SportsEvent> cached = Collections.emptyList();
    private static volatile Map<String, List<String>> channels = Collections.emptyMap();
    private static volatile File diskFile;

    private LtscoresSportsEvents() {}

    /** Keeps the live list in files/ltscores-live.json, and reads the last one back before the network answers. */
    static void initialize(Context context) {
        if (diskFile != null) return;
        File file = new File(context.getFilesDir(), "ltscores-live.json");
        diskFile = file;
        if (cached.isEmpty() && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                apply(SportsStore.readText(in));
            } catch (Exception unreadable) {
                // The next load replaces it.
            }
        }
    }

    /** The panel starts the list as soon as it is built, so Servidor 3 events join its first merges. */
    static void bindPanel(EventsPanel panel, Activity host) {
        initialize(host);
        start();
    }

    static void start() {
        if (!LOADING.compareAndSet(false, true)) return;
        Thread thread = new Thread(() -> {
            try {
                load();
            } catch (Exception e) {
                Log.w("WiwyLTScores", "Servidor 3 live list unavailable: " + e.getClass().getSimpleName());
            } finally {
                LOADING.set(false);
            }
        }, "WiwyLTScoresList");
        thread.setDaemon(true);
        thread.start();
    }

    private static void load() throws Exception {
        String body = get(BASE + "/api/live-list");
        apply(body);
        File file = diskFile;
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // The disk copy only speeds up the next start.
            }
        }
    }

    private static void apply(String body) throws Exception {
        List<SportsEvent> events = SportsParser.parse(body);
        JSONArray raw = new JSONObject(body).getJSONArray("events");
        Map<String, List<String>> tokens = new HashMap<>();
        for (int i = 0; i < events.size(); i++) {
            SportsEvent event = events.get(i);
            event.server3EventId = event.id;
            event.id = "lt:" + event.id;
            event.serverLabel = SportsEventSources.SERVER_3;
            List<String> ids = new ArrayList<>();
            JSONArray carried = raw.getJSONObject(i).optJSONArray("channels");
            for (int n = 0; carried != null && n < carried.length(); n++) ids.add(carried.getString(n));
            event.streamAvailable = !ids.isEmpty();
            tokens.put(event.id, ids);
        }
        LtscoresTvChannels.update(new JSONObject(body).optJSONArray("channels"));
        channels = tokens;
        cached = events;
    }

    static List<SportsEvent> cachedEvents(String sport) {
        List<SportsEvent> result = new ArrayList<>();
        for (SportsEvent event : cached) {
            if ("all".equals(sport) || event.sport.equals(sport)) result.add(event.snapshot());
        }
        return result;
    }

    /** The channel ids that carry an "lt:" event, as the live list gave them. */
    static List<String> channelTokens(String eventId) {
        List<String> tokens = channels.get(eventId);
        return tokens == null ? Collections.emptyList() : tokens;
    }

    static JSONObject resolveTvLink(String token) throws Exception {
        return new JSONObject(get(BASE + "/api/tv-link?id=" + Uri.encode(token)));
    }

    private static String get(String address) throws IOException {
        return SportsStore.getJson(address, "Servidor 3");
    }
}
