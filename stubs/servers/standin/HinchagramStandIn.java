/*
 * Stand-in for the Astra channel site (hinchagram.xyz) that AstraTvChannels and WiwySportStreamResolver read, for
 * the channels it is given (stubs/data/hinchagram-channels.json: id and nombre):
 *   GET /api/api_tv.php?pais=Deportes  the channel rows: id, nombre, embed page url, referer, origin
 *   GET /embed.php?id=ID               the embed page (User-Agent "Astroman" only, else 403): its player names the
 *                                      channel's playlist and the page sets the session cookie the playlist needs
 *   GET /hls/{id}/index.m3u8, {n}.ts   the live playlist and segments, with that cookie only (else 403)
 * Any other country, channel or path is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class HinchagramStandIn implements HttpHandler {
    public static final String[] HOSTS = {"hinchagram.xyz"};
    private static final String SITE = "https://hinchagram.xyz";
    private final JSONArray channels;

    public HinchagramStandIn(JSONArray channels) {
        this.channels = channels;
    }

    public HinchagramStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("channels"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/api_tv.php") && "Deportes".equals(StandIns.query(exchange).get("pais"))) {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    rows.put(new JSONObject().put("id", channel.getString("id"))
                            .put("nombre", channel.getString("nombre"))
                            .put("url", SITE + "/embed.php?id=" + channel.getString("id"))
                            .put("referer", SITE + "/").put("origin", SITE));
                }
                StandIns.send(exchange, 200, "application/json", rows.toString());
                return;
            }
            String[] parts = path.split("/");
            String id = path.equals("/embed.php") ? StandIns.query(exchange).getOrDefault("id", "")
                    : parts.length == 4 && parts[1].equals("hls") ? parts[2] : "";
            if (!known(id)) {
                StandIns.send(exchange, 404, "text/plain", "not found");
            } else if (path.equals("/embed.php")) {
                if (!"Astroman".equals(exchange.getRequestHeaders().getFirst("User-Agent"))) {
                    StandIns.send(exchange, 403, "text/html", "forbidden");
                    return;
                }
                exchange.getResponseHeaders().add("Set-Cookie", "hg_session=" + session(id) + "; Path=/");
                StandIns.send(exchange, 200, "text/html", "<html><body><video id=\"v\"></video><script>"
                        + "var hls = new Hls(); hls.loadSource(\"" + SITE.replace("/", "\\/") + "\\/hls\\/" + id
                        + "\\/index.m3u8\"); hls.attachMedia(v);</script></body></html>");
            } else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"))
                    .contains("hg_session=" + session(id))) {
                StandIns.send(exchange, 403, "text/plain", "no session");
            } else if (parts[3].equals("index.m3u8")) {
                BtvStandIn.playlist(exchange);
            } else {
                BtvStandIn.segment(exchange);
            }
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean known(String id) {
        for (int i = 0; i < channels.length(); i++) {
            if (channels.optJSONObject(i).optString("id").equals(id)) return true;
        }
        return false;
    }

    private static String session(String id) {
        return Integer.toHexString(("astra:" + id).hashCode());
    }
}
