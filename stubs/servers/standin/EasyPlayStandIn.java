/*
 * Stand-in for the EasyPlay live-TV lease API (easyapi.sh) and the Xtream panel its leases point at
 * (xtream.easyplay.example), which EasyPlayClient drives. The panel's categories and streams are the ones it is
 * given (stubs/data/easyplay-panel.json for the start command). Each lease has its own panel login.
 *   POST /live-tv/api/v1/acquire                   a new lease (state "assigned", sequence 0) with its playlist URL
 *   POST /live-tv/api/v1/leases/{id}/playing|idle  the lease's new state; the request's sequence must be higher
 *   POST /live-tv/api/v1/leases/{id}/status        the lease as it stands
 *   POST /live-tv/api/v1/leases/{id}/release       ends the lease and its login
 *   GET  /player_api.php?username&password&action=get_live_categories | get_live_streams&category_id=
 *   GET  /live/{user}/{pass}/{stream}.m3u8 and /live/{user}/{pass}/{k}.ts   HLS of a stream, while the lease plays
 * The API answers 401 without a well-formed installation token and device id, 404 for an unknown lease and 409
 * for a stale sequence; the panel answers 401 for a login of no live lease.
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EasyPlayStandIn implements HttpHandler {
    public static final String[] HOSTS = {"easyapi.sh", "xtream.easyplay.example"};
    private static final String API = "/live-tv/api/v1";
    private static final Pattern LEASE = Pattern.compile(API + "/leases/([A-Za-z0-9_-]+)/(playing|idle|status|release)");
    private static final Pattern LIVE = Pattern.compile("/live/([a-z0-9]+)/([a-z0-9]+)/([0-9]+)\\.(m3u8|ts)");
    private final JSONArray categories;
    private final Map<String, JSONObject> leases = new ConcurrentHashMap<>();

    public EasyPlayStandIn(JSONArray categories) {
        this.categories = categories;
    }

    public EasyPlayStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("categories"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(API + "/")) api(exchange, path);
            else panel(exchange, path);
        } catch (JSONException e) {
            StandIns.send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private synchronized void api(HttpExchange exchange, String path) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("X-Installation-Token");
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        if (token == null || !token.matches("[0-9a-f]{64}") || device == null || !device.matches("[0-9a-f]{16}")) {
            StandIns.send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals(API + "/acquire")) {
            String id = UUID.randomUUID().toString();
            JSONObject lease = new JSONObject().put("lease_id", id).put("state", "assigned").put("sequence", 0)
                    .put("user", id.substring(0, 8)).put("pass", id.substring(24))
                    .put("heartbeat_interval", 30).put("expires_in", 600);
            leases.put(id, lease);
            StandIns.send(exchange, 200, "application/json", answer(lease).toString());
            return;
        }
        Matcher matcher = LEASE.matcher(path);
        JSONObject lease = matcher.matches() ? leases.get(matcher.group(1)) : null;
        if (lease == null) {
            StandIns.send(exchange, 404, "application/json", "{\"error\":\"unknown lease\"}");
            return;
        }
        String action = matcher.group(2);
        if (!action.equals("status")) {
            if (body.optLong("sequence", -1) <= lease.getLong("sequence")) {
                StandIns.send(exchange, 409, "application/json", "{\"error\":\"stale sequence\"}");
                return;
            }
            lease.put("sequence", body.getLong("sequence"));
            if (action.equals("release")) leases.remove(lease.getString("lease_id"));
            lease.put("state", action.equals("release") ? "released" : action);
        }
        StandIns.send(exchange, 200, "application/json", answer(lease).toString());
    }

    private static JSONObject answer(JSONObject lease) throws JSONException {
        return new JSONObject().put("lease_id", lease.getString("lease_id")).put("state", lease.getString("state"))
                .put("sequence", lease.getLong("sequence")).put("heartbeat_interval", lease.getInt("heartbeat_interval"))
                .put("expires_in", lease.getInt("expires_in"))
                .put("playlist_url", "http://xtream.easyplay.example/get.php?username=" + lease.getString("user")
                        + "&password=" + lease.getString("pass") + "&type=m3u_plus&output=m3u8");
    }

    private JSONObject login(String user, String pass) throws JSONException {
        for (JSONObject lease : leases.values()) {
            if (lease.getString("user").equals(user) && lease.getString("pass").equals(pass)) return lease;
        }
        return null;
    }

    private void panel(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = StandIns.query(exchange);
        Matcher live = LIVE.matcher(path);
        JSONObject lease = path.equals("/player_api.php") ? login(query.get("username"), query.get("password"))
                : live.matches() ? login(live.group(1), live.group(2)) : null;
        if (lease == null) {
            StandIns.send(exchange, path.equals("/player_api.php") || live.matches() ? 401 : 404, "text/plain", "denied");
            return;
        }
        if (live.matches()) {
            if (!"playing".equals(lease.getString("state"))) StandIns.send(exchange, 403, "text/plain", "not playing");
            else if (live.group(4).equals("ts")) BtvStandIn.segment(exchange);
            else if (stream(live.group(3)) == null) StandIns.send(exchange, 404, "text/plain", "no such stream");
            else BtvStandIn.playlist(exchange);
            return;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if ("get_live_categories".equals(query.get("action"))) {
                result.put(new JSONObject().put("category_id", category.getString("category_id"))
                        .put("category_name", category.getString("category_name")));
            } else if ("get_live_streams".equals(query.get("action"))
                    && category.getString("category_id").equals(query.get("category_id"))) {
                JSONArray streams = category.getJSONArray("streams");
                for (int j = 0; j < streams.length(); j++) {
                    result.put(new JSONObject(streams.getJSONObject(j).toString())
                            .put("category_id", category.getString("category_id")));
                }
            }
        }
        StandIns.send(exchange, 200, "application/json", result.toString());
    }

    private JSONObject stream(String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONArray streams = categories.getJSONObject(i).getJSONArray("streams");
            for (int j = 0; j < streams.length(); j++) {
                if (streams.getJSONObject(j).optString("stream_id").equals(id)) return streams.getJSONObject(j);
            }
        }
        return null;
    }
}
