/*
 * Stand-in for the host IPTV app's portal (portal.wiwyxuper.example, named by the host API stand-in), for the two
 * requests the presenters make: DCS data for a signed-in user and a terminal authorization, each for an auth code
 * the portal holds a payload for; and the host authenticator's login with a session token, answered with its user id.
 * An unknown user, token or auth code is 401. The start command's portal holds stubs/data/portal.json: "tokens" (the
 * session token per user id, as the host's session holders i2.a and cc.m0 hold them) and "payloads" (per auth code).
 * On live.host.example it serves the host catalog's channel streams (c8.f's addresses): /host-{n}/index.m3u8, the
 * live HLS playlist (BtvStandIn's), and its segments /host-{n}/{k}.ts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortalStandIn implements HttpHandler {
    public static final String[] HOSTS = {"portal.wiwyxuper.example", "live.host.example"};
    /** Payload per auth code, and token per user id. */
    private final Map<String, String> payloads;
    private final Map<String, String> tokens;

    public PortalStandIn(Map<String, String> payloads, Map<String, String> tokens) {
        this.payloads = payloads;
        this.tokens = tokens;
    }

    public PortalStandIn(File data) throws IOException, JSONException {
        this(map(new JSONObject(StandIns.read(data)), "payloads"), map(new JSONObject(StandIns.read(data)), "tokens"));
    }

    private static Map<String, String> map(JSONObject data, String name) throws JSONException {
        Map<String, String> result = new HashMap<>();
        JSONObject entries = data.getJSONObject(name);
        for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, entries.getString(key));
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.query(exchange);
        if (exchange.getRequestURI().getPath().matches("/host-[0-9]+/index\\.m3u8")) {
            BtvStandIn.playlist(exchange);
            return;
        }
        if (exchange.getRequestURI().getPath().matches("/host-[0-9]+/[0-9]+\\.ts")) {
            BtvStandIn.segment(exchange);
            return;
        }
        switch (exchange.getRequestURI().getPath()) {
            case "/api/portalCore/v8/dcs":
                String token = tokens.get(query.get("userId"));
                String payload = payload(query);
                if (payload == null || token == null || !token.equals(query.get("token"))) break;
                StandIns.send(exchange, 200, "text/plain", payload);
                return;
            case "/api/portalCore/v8/terminalAuth":
                payload = payload(query);
                if (payload == null) break;
                StandIns.send(exchange, 200, "application/json", "{\"data\":" + JSONObject.quote(payload) + "}");
                return;
            case "/api/portalCore/v8/login":
                for (Map.Entry<String, String> user : tokens.entrySet()) {
                    if (!user.getValue().equals(query.get("token"))) continue;
                    StandIns.send(exchange, 200, "text/plain", user.getKey());
                    return;
                }
                break;
            default:
                StandIns.send(exchange, 404, "text/plain", "not found");
                return;
        }
        StandIns.send(exchange, 401, "text/plain", "unauthorized");
    }

    /** The payload for the request's auth code; null without one (the immutable maps tests give refuse a null key). */
    private String payload(Map<String, String> query) {
        String code = query.get("authCode");
        return code == null ? null : payloads.get(code);
    }
}
