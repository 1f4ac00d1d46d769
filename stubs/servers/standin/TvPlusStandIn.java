/*
 * Stand-in for the TV site that TvPlusResolver reads (www.tvplusgratis.org) and its stream host
 * (deportes.ksdjugfssddeports.com), for the channels it is given (stubs/data/tvplus-channels.json):
 *   GET www  /live{,2,3}/core.php?canal=C          player option page: an iframe of the stream page for C,
 *                                                  target 1-3 after the option, signed (sig = SHA-256 of C:target)
 *   GET media /stream.php?canal=C&target=T&sig=S   stream page whose script names the playlist of C with a token
 *                                                  that ends in its expiry and issue time (epoch seconds, 10 min)
 *   GET media /playlist/{n}/index.m3u8?token=      the live playlist while the token is unexpired
 *   GET media /playlist/{n}/{k}.ts                  a segment of a playlist handed out before (named without token)
 * A bad signature or expired token is 403; an unknown channel or path is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TvPlusStandIn implements HttpHandler {
    public static final String[] HOSTS = {"www.tvplusgratis.org", "deportes.ksdjugfssddeports.com"};
    private final List<String> channels = new ArrayList<>();
    private final Set<String> handedOut = ConcurrentHashMap.newKeySet();

    public TvPlusStandIn(JSONArray canals) {
        for (int i = 0; i < canals.length(); i++) channels.add(canals.optString(i));
    }

    public TvPlusStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("channels"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandIns.query(exchange);
        String canal = query.getOrDefault("canal", "");
        if (host.equals("www.tvplusgratis.org") && path.matches("/live[23]?/core\\.php") && channels.contains(canal)) {
            String target = path.startsWith("/live/") ? "1" : path.substring(5, 6);
            StandIns.send(exchange, 200, "text/html", "<html><body><iframe width=\"100%\" src=\"https://"
                    + "deportes.ksdjugfssddeports.com/stream.php?canal=" + canal + "&amp;target=" + target
                    + "&amp;sig=" + sign(canal + ":" + target) + "\" allowfullscreen></iframe></body></html>");
            return;
        }
        if (host.equals("deportes.ksdjugfssddeports.com") && path.equals("/stream.php") && channels.contains(canal)) {
            if (!sign(canal + ":" + query.get("target")).equals(query.get("sig"))) {
                StandIns.send(exchange, 403, "text/html", "forbidden");
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            String token = sign(canal).substring(0, 16) + "-" + (now + 600) + "-" + now;
            StandIns.send(exchange, 200, "text/html", "<html><body><script>var player = {source: \"https:\\/\\/"
                    + "deportes.ksdjugfssddeports.com\\/playlist\\/" + (channels.indexOf(canal) + 1)
                    + "\\/index.m3u8?token=" + token + "\"};</script></body></html>");
            return;
        }
        String[] parts = path.split("/");
        if (host.equals("deportes.ksdjugfssddeports.com") && parts.length == 4 && parts[1].equals("playlist")
                && parts[2].matches("[0-9]+") && Integer.parseInt(parts[2]) <= channels.size()) {
            String[] token = query.getOrDefault("token", "").split("-");
            String canal2 = channels.get(Integer.parseInt(parts[2]) - 1);
            if (parts[3].endsWith(".ts") && handedOut.contains(parts[2])) {
                BtvStandIn.segment(exchange);
            } else if (token.length != 3 || !token[0].equals(sign(canal2).substring(0, 16))
                    || Long.parseLong(token[1]) < System.currentTimeMillis() / 1000) {
                StandIns.send(exchange, 403, "text/plain", "token expired");
            } else if (parts[3].equals("index.m3u8")) {
                handedOut.add(parts[2]);
                BtvStandIn.playlist(exchange);
            } else {
                BtvStandIn.segment(exchange);
            }
            return;
        }
        StandIns.send(exchange, 404, "text/plain", "not found");
    }

    private static String sign(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
