/*
 * Stand-in for the two viewer pages CristalEspnChannels scrapes for a stream's HLS source: la18hd.su
 * (/vivo/canales.php?stream=) and tvf90.com (/5.php?stream=, only with the Referer of its own viewer page
 * /online.php?stream=, else 403). The page of a stream that is on the air (stubs/data/cristal-streams.json)
 * carries its player config with "src" (slashes escaped, as in a script); one off the air gets a page without
 * it. The sources themselves are served as live playlists at /live/{stream}/index.m3u8 and {sequence}.ts.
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

public final class CristalStandIn implements HttpHandler {
    public static final String[] HOSTS = {"la18hd.su", "tvf90.com"};
    private final Set<String> onAir = new HashSet<>();

    public CristalStandIn(JSONArray streams) {
        for (int i = 0; i < streams.length(); i++) onAir.add(streams.optString(i));
    }

    public CristalStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("on_air"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String stream = StandIns.query(exchange).getOrDefault("stream", "");
        boolean page = host.equals("la18hd.su") ? path.equals("/vivo/canales.php") : path.equals("/5.php");
        if (page) {
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            if (host.equals("tvf90.com") && !("https://tvf90.com/online.php?stream=" + stream).equals(referer)) {
                StandIns.send(exchange, 403, "text/html", "<html><body>Acceso denegado</body></html>");
                return;
            }
            String player = onAir.contains(stream)
                    ? "var config = {\"autoplay\":true,\"src\":\"https:\\/\\/" + host + "\\/live\\/" + stream
                    + "\\/index.m3u8\"};"
                    : "var config = {\"autoplay\":false,\"message\":\"Canal fuera del aire\"};";
            StandIns.send(exchange, 200, "text/html", "<html><body><div id=\"player\"></div><script>"
                    + player + "</script></body></html>");
            return;
        }
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("live") && onAir.contains(parts[2])) {
            if (parts[3].equals("index.m3u8")) {
                BtvStandIn.playlist(exchange);
                return;
            }
            if (parts[3].matches("[0-9]+\\.ts")) {
                BtvStandIn.segment(exchange);
                return;
            }
        }
        StandIns.send(exchange, 404, "text/plain", "not found");
    }
}
