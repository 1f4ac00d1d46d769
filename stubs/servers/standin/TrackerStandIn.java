/*
 * Stand-in for the P2P engine's tracker (the announce host of 002_com's P2P settings, https://announce.example/v1 by
 * default). The tracker commands a peer network that is not rebuilt; this one only keeps who watches which channel:
 *   POST /v1/channel {"channel","peer_id"}   adds the peer to the channel and answers {"peers":[the channel's other
 *                                            peers]}; 401 without the X-SW-Key and X-SW-ID headers, 400 without both
 *                                            fields
 *   GET /v1/channel                          the health probe (Sw2NetManager): {"channels":n}
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackerStandIn implements HttpHandler {
    public static final String[] HOSTS = {"announce.example"};
    private final Map<String, Set<String>> channels = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/v1/channel")) {
            StandIns.send(exchange, 404, "text/plain", "not found");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            StandIns.send(exchange, 200, "application/json", "{\"channels\":" + channels.size() + "}");
        } else if (exchange.getRequestHeaders().getFirst("X-SW-Key") == null
                || exchange.getRequestHeaders().getFirst("X-SW-ID") == null) {
            StandIns.send(exchange, 401, "text/plain", "no key");
        } else {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String peer = body.getString("peer_id");
                Set<String> watching = channels.computeIfAbsent(body.getString("channel"), c -> ConcurrentHashMap.newKeySet());
                JSONArray others = new JSONArray();
                for (String other : watching) if (!other.equals(peer)) others.put(other);
                watching.add(peer);
                StandIns.send(exchange, 200, "application/json", new JSONObject().put("peers", others).toString());
            } catch (JSONException e) {
                StandIns.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
            }
        }
    }
}
