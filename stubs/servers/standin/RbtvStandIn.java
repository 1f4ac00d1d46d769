/*
 * Stand-in for the first sports server ("Servidor 1", api.rbtv.example) that app.elvolia.RbClient reads. It
 * answers from its own data (stubs/data/rbtv-events.json, or events a test hands it): each entry is one event in
 * the feed JSON of SportsParser plus its "streams" (name, url, headers, streamId, matchId, sportType, siteType,
 * needsResolution, drmApi, drmScheme). A startTime of the form "+N" or "-N" followed by "T..." is N days from
 * today (UTC).
 *   POST /v1/session                      a new stream session {"session": id}
 *   GET  /v1/events?sport=S&date=D        the events of sport S ("all": every sport) on day D ("" every day),
 *                                         each with "streamAvailable" when it has streams
 *   GET  /v1/events/{id}/streams          the event's streams; needs header X-Session of a session (else 401)
 * Event lists are limited to `limit` requests per `windowSeconds`; past that the answer is 429 with Retry-After
 * (the seconds left in the window). Anything else is 404. On cdn.rbtv.example it serves the streams (as
 * WiwySportsStandIn serves its links'): the live playlist at the path of a stream's url, 403 without the headers
 * that the stream names, and its segments.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RbtvStandIn implements HttpHandler {
    public static final String[] HOSTS = {"api.rbtv.example", "cdn.rbtv.example"};
    private static final Pattern STREAMS = Pattern.compile("/v1/events/([^/]+)/streams");
    private final JSONArray events;
    private final int limit;
    private final long windowMillis;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private long windowStart;
    private int listed;

    public RbtvStandIn(JSONArray events, int limit, int windowSeconds) {
        this.events = events;
        this.limit = limit;
        this.windowMillis = windowSeconds * 1000L;
    }

    public RbtvStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("events"), 40, 60);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("cdn.")) {
                WiwySportsStandIn.stream(exchange, path, WiwySportsStandIn.streams("streams", events));
                return;
            }
            if (path.equals("/v1/session") && exchange.getRequestMethod().equals("POST")) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                json(exchange, 200, new JSONObject().put("session", session));
                return;
            }
            if (path.equals("/v1/events")) {
                long wait = admit();
                if (wait > 0) {
                    exchange.getResponseHeaders().set("Retry-After", String.valueOf((wait + 999) / 1000));
                    json(exchange, 429, new JSONObject().put("error", "rate limited"));
                    return;
                }
                Map<String, String> query = StandIns.query(exchange);
                json(exchange, 200, new JSONObject().put("events",
                        list(query.getOrDefault("sport", "all"), query.getOrDefault("date", ""))));
                return;
            }
            Matcher streams = STREAMS.matcher(path);
            if (streams.matches()) {
                if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")))) {
                    json(exchange, 401, new JSONObject().put("error", "session required"));
                    return;
                }
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    if (event.getString("id").equals(streams.group(1))) {
                        json(exchange, 200, new JSONObject().put("streams", event.optJSONArray("streams") == null
                                ? new JSONArray() : event.getJSONArray("streams")));
                        return;
                    }
                }
            }
            json(exchange, 404, new JSONObject().put("error", "not found"));
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Counts one list request; the milliseconds left in the window when the limit is spent, else 0. */
    private synchronized long admit() {
        long now = System.currentTimeMillis();
        if (now - windowStart >= windowMillis) {
            windowStart = now;
            listed = 0;
        }
        if (listed >= limit) return windowStart + windowMillis - now;
        listed++;
        return 0;
    }

    private JSONArray list(String sport, String day) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject entry = events.getJSONObject(i);
            JSONObject event = feedEvent(entry).put("streamAvailable",
                    entry.optJSONArray("streams") != null && entry.getJSONArray("streams").length() > 0);
            if (!"all".equals(sport) && !sport.equals(event.optString("sport"))) continue;
            if (!day.isEmpty() && !event.optString("startTime").startsWith(day)) continue;
            result.put(event);
        }
        return result;
    }

    /** A copy of a data entry for a feed list: relative dates made absolute, server-side fields left out. */
    static JSONObject feedEvent(JSONObject entry) throws JSONException {
        JSONObject event = new JSONObject(entry.toString());
        event.remove("streams");
        event.remove("links");
        for (String name : new String[] {"startTime", "endTime"}) {
            if (event.has(name)) event.put(name, date(event.getString(name)));
        }
        return event;
    }

    /** An absolute ISO date as it is, or "+N"/"-N" days from today (UTC) joined to the time after "T". */
    static String date(String value) {
        if (!value.startsWith("+") && !value.startsWith("-")) return value;
        int t = value.indexOf('T');
        return LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(value.substring(0, t))) + value.substring(t);
    }

    static void json(HttpExchange exchange, int code, JSONObject body) throws IOException {
        StandIns.send(exchange, code, "application/json", body.toString());
    }
}
