/*
 * Stand-in for the RQTVPLUS stream resolver (resolver.example) whose addresses RqTvPlusCatalog.urlForCode makes.
 * It knows the p-tokens it is given, as the code holds them (stubs/data/rqtv-streams.json for the start command):
 *   GET /streams/rqtvpro.php?p={token}   the channel's live HLS playlist (three 6 s segments)
 *   GET /streams/{k}.ts                  one MPEG-TS segment of null packets
 * An unknown token or any other path is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class RqTvStandIn implements HttpHandler {
    public static final String[] HOSTS = {"resolver.example"};
    private final Set<String> tokens = new HashSet<>();

    public RqTvStandIn(JSONArray known) {
        for (int i = 0; i < known.length(); i++) tokens.add(known.optString(i));
    }

    public RqTvStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("streams"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/streams/rqtvpro.php") && tokens.contains(StandIns.query(exchange).get("p"))) {
            BtvStandIn.playlist(exchange);
        } else if (path.matches("/streams/[0-9]+\\.ts")) {
            BtvStandIn.segment(exchange);
        } else {
            StandIns.send(exchange, 404, "text/plain", "not found");
        }
    }
}
