/*
 * Stand-in for the LTScores server ("Servidor 3", api.ltscores.example) that app.elvolia.LtscoresSportsEvents
 * reads. It answers from its own data (stubs/data/ltscores-live.json, or data a test hands it): "events", each one
 * event in the feed JSON of SportsParser plus the ids of the "channels" that carry it, and "channels", each with
 * id, name, image and its current link (url, userAgent, referer, type, quality). Relative dates as in
 * RbtvStandIn.
 *   GET /api/live-list          the events and the channels (id, name, image)
 *   GET /api/tv-link?id=ID      the current link of one channel
 * Anything else, and an unknown channel, is 404. On live.ltscores.example it serves the channels' links (as
 * WiwySportsStandIn serves its links'): the live playlist at the path of a link's url, 403 without its userAgent
 * (as User-Agent) and referer (as Referer), and its segments.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LtscoresStandIn implements HttpHandler {
    public static final String[] HOSTS = {"api.ltscores.example", "live.ltscores.example"};
    private final JSONObject data;

    public LtscoresStandIn(JSONObject data) {
        this.data = data;
    }

    public LtscoresStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONArray events = data.optJSONArray("events"), channels = data.optJSONArray("channels");
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("live.")) {
                List<JSONObject> streams = new ArrayList<>();
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    JSONObject link = channels.getJSONObject(i).getJSONObject("link"), headers = new JSONObject();
                    if (!link.optString("userAgent").isEmpty()) headers.put("User-Agent", link.getString("userAgent"));
                    if (!link.optString("referer").isEmpty()) headers.put("Referer", link.getString("referer"));
                    streams.add(new JSONObject().put("url", link.getString("url")).put("headers", headers));
                }
                WiwySportsStandIn.stream(exchange, path, streams);
                return;
            }
            if (path.equals("/api/live-list")) {
                JSONArray eventList = new JSONArray(), channelList = new JSONArray();
                for (int i = 0; events != null && i < events.length(); i++) {
                    eventList.put(RbtvStandIn.feedEvent(events.getJSONObject(i)));
                }
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    channelList.put(new JSONObject().put("id", channel.getString("id"))
                            .put("name", channel.getString("name")).put("image", channel.optString("image")));
                }
                RbtvStandIn.json(exchange, 200, new JSONObject().put("events", eventList).put("channels", channelList));
                return;
            }
            if (path.equals("/api/tv-link")) {
                String id = StandIns.query(exchange).getOrDefault("id", "");
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    if (channel.getString("id").equals(id)) {
                        RbtvStandIn.json(exchange, 200, channel.getJSONObject("link"));
                        return;
                    }
                }
            }
            RbtvStandIn.json(exchange, 404, new JSONObject().put("error", "not found"));
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }
}
