/*
 * Stand-in for the channel catalog TvlokuraChannels reads (catalog.example), for the channel ids it is given
 * (stubs/data/tvlokura-channels.json):
 *   GET /api/v1/channels               {"channels": [{"id", "streams": [live playlist address]}]}
 *   GET /live/{id}/index.m3u8, {n}.ts  that live playlist and its segments
 * Anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class TvlokuraCatalogStandIn implements HttpHandler {
    public static final String[] HOSTS = {"catalog.example"};
    private final JSONArray ids;

    public TvlokuraCatalogStandIn(JSONArray ids) {
        this.ids = ids;
    }

    public TvlokuraCatalogStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("channels"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/v1/channels")) {
                JSONArray channels = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    channels.put(new JSONObject().put("id", ids.getString(i)).put("streams", new JSONArray()
                            .put("https://catalog.example/live/" + ids.getString(i) + "/index.m3u8")));
                }
                StandIns.send(exchange, 200, "application/json", new JSONObject().put("channels", channels).toString());
                return;
            }
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        String[] parts = path.split("/");
        boolean known = false;
        for (int i = 0; parts.length == 4 && i < ids.length(); i++) known |= ids.optString(i).equals(parts[2]);
        if (known && parts[1].equals("live") && parts[3].equals("index.m3u8")) BtvStandIn.playlist(exchange);
        else if (known && parts[1].equals("live") && parts[3].matches("[0-9]+\\.ts")) BtvStandIn.segment(exchange);
        else StandIns.send(exchange, 404, "text/plain", "not found");
    }
}
