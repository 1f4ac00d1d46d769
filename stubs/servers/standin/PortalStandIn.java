/*
 * Stand-in for the host IPTV app's portal (portal.wiwyxuper.example, named by the host API stand-in), for the two
 * requests the presenters make: DCS data for a signed-in user and a terminal authorization, each for an auth code
 * the portal holds a payload for; and the host authenticator's login with a session token, answered with its user id.
 * An unknown user, token or auth code is 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public final class PortalStandIn implements HttpHandler {
    public static final String[] HOSTS = {"portal.wiwyxuper.example"};
    /** Payload per auth code, and token per user id. */
    private final Map<String, String> payloads;
    private final Map<String, String> tokens;

    public PortalStandIn(Map<String, String> payloads, Map<String, String> tokens) {
        this.payloads = payloads;
        this.tokens = tokens;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.query(exchange);
        String payload = payloads.get(query.get("authCode"));
        switch (exchange.getRequestURI().getPath()) {
            case "/api/portalCore/v8/dcs":
                String token = tokens.get(query.get("userId"));
                if (payload == null || token == null || !token.equals(query.get("token"))) break;
                StandIns.send(exchange, 200, "text/plain", payload);
                return;
            case "/api/portalCore/v8/terminalAuth":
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
}
