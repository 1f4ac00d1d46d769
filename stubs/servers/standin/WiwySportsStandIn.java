/*
 * Stand-in for the second sports server ("Servidor 2", sports.wiwy.example) that app.elvolia.WiwySportCatalog
 * reads. It answers from its own data (stubs/data/wiwy-events.json, or data a test hands it): "events", each one
 * event in the feed JSON of SportsParser plus its "links" (name, url, headers, tokenApi, drmApi, drmScheme), and
 * "channels", each a TV channel "name" with its "links". Relative dates as in RbtvStandIn.
 *   GET /api/events.json            every event; "links" names the path of the event's links list
 *   GET /api/links/{id}.json        the links of one event
 *   GET /api/channels?name=NAME     the links of one channel (name compared without case)
 * Anything else, and an unknown event or channel, is 404. On streams.wiwy.example it serves the links' streams:
 *   GET {path of a link's url}      that link's live HLS playlist (BtvStandIn's), 403 without the headers it names
 *   GET {its folder}/{n}.ts         one segment of it
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WiwySportsStandIn implements HttpHandler {
    public static final String[] HOSTS = {"sports.wiwy.example", "streams.wiwy.example"};
    private static final Pattern LINKS = Pattern.compile("/api/links/([^/]+)\\.json");
    private final JSONObject data;

    public WiwySportsStandIn(JSONObject data) {
        this.data = data;
    }

    public WiwySportsStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONArray events = data.optJSONArray("events");
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("streams.")) {
                stream(exchange, path, streams("links", events, data.optJSONArray("channels")));
                return;
            }
            if (path.equals("/api/events.json")) {
                JSONArray list = new JSONArray();
                for (int i = 0; events != null && i < events.length(); i++) {
                    JSONObject event = RbtvStandIn.feedEvent(events.getJSONObject(i));
                    list.put(event.put("links", "/api/links/" + event.getString("id") + ".json"));
                }
                RbtvStandIn.json(exchange, 200, new JSONObject().put("events", list));
                return;
            }
            Matcher links = LINKS.matcher(path);
            JSONArray found = null;
            if (links.matches()) found = find(events, "id", links.group(1));
            if (path.equals("/api/channels")) {
                found = find(data.optJSONArray("channels"), "name", StandIns.query(exchange).getOrDefault("name", ""));
            }
            if (found != null) RbtvStandIn.json(exchange, 200, new JSONObject().put("links", found));
            else RbtvStandIn.json(exchange, 404, new JSONObject().put("error", "not found"));
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The streams that the entries of these lists hold under this key. */
    static List<JSONObject> streams(String key, JSONArray... lists) throws JSONException {
        List<JSONObject> streams = new ArrayList<>();
        for (JSONArray list : lists) {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONArray links = list.getJSONObject(i).optJSONArray(key);
                for (int j = 0; links != null && j < links.length(); j++) streams.add(links.getJSONObject(j));
            }
        }
        return streams;
    }

    /**
     * The live playlist or a segment of the stream among these ({"url", "headers"}) whose url names this path; the
     * playlist is refused (403) without the headers that its stream names. The other stand-ins serve theirs here too.
     */
    static void stream(HttpExchange exchange, String path, List<JSONObject> streams)
            throws IOException, JSONException {
        for (JSONObject link : streams) {
            String playlist = URI.create(link.getString("url")).getPath();
            String folder = playlist.substring(0, playlist.lastIndexOf('/') + 1);
            if (path.startsWith(folder) && path.substring(folder.length()).matches("[0-9]+\\.ts")) {
                BtvStandIn.segment(exchange);
                return;
            }
            if (!path.equals(playlist)) continue;
            JSONObject headers = link.has("headers") ? link.getJSONObject("headers") : new JSONObject();
            for (Iterator<String> names = headers.keys(); names.hasNext();) {
                String key = names.next();
                if (!headers.getString(key).equals(exchange.getRequestHeaders().getFirst(key))) {
                    StandIns.send(exchange, 403, "text/plain", "missing " + key);
                    return;
                }
            }
            BtvStandIn.playlist(exchange);
            return;
        }
        StandIns.send(exchange, 404, "text/plain", "not found");
    }

    private static JSONArray find(JSONArray entries, String key, String value) throws JSONException {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getString(key).equalsIgnoreCase(value)) {
                return entry.optJSONArray("links") == null ? new JSONArray() : entry.getJSONArray("links");
            }
        }
        return null;
    }
}
