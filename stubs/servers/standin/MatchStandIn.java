/*
 * Stand-in for the match and stream paths of 002_com's DATA_API host (ActivationStandIn owns the host and hands
 * these paths on). Answers come from the matches it holds (stubs/data/fenletra-matches.json, or JSON a test hands
 * it): {"matches":[{"matchId","sportType","homeName","awayName","streamGroups":[{"name","streams":[{"streamId",
 * "name","recommend","url","headers":{}}]}]}]}.
 *   GET /sfver/api/match/detail?sportType=&matchId=   the match without its streams' URLs (404 for an unknown match)
 *   GET /api/stream/detail?matchId=&streamId=         protobuf PBDataStreamDetailRes {stream {url=1, original_info=2}}:
 *       url is the protocol's rot47 text of "rb-v1://" + the stream URL (none for an empty one), original_info the
 *       Base64 of PBDataStreamOriginalInfo {url=1, headers=2}; 404 for an unknown stream
 *   GET /live/{streamId}/index.m3u8                   the live playlist of a stream whose URL is this path (the video
 *       player opens it; BtvStandIn's playlist), else 404; /live/{streamId}/{n}.ts its segments
 * and the home screens' list (matches with "status", "hot", "league", "contenders", scores, "start", "stream"; logos on
 * LogoStandIn's host):
 *   GET /sfver/api/match/live?sportType=N   {"matches":[...]} of sport N, or the live ones of every sport for 0
 *                                            (400 without a number sportType)
 *   GET /sfver/api/match/count              {"counts":{sportType:n},"live":n}
 * On the LIVE_API host (HOSTS) it answers the match "BS" data that HttpManager.loadBSCode asks for a web page:
 *   POST /common/bs?sportType=&matchId=   the match's detail as above (404 for an unknown match)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public final class MatchStandIn implements HttpHandler {
    /** App.java's LIVE_API host (ParamsManager.getLiveAPI while the params carry none): its /common/bs. */
    public static final String[] HOSTS = {"apis-live.live-host.example"};
    /** PBMatchStatus.MS_LIVE */
    private static final int LIVE = 2;
    private final JSONArray matches;

    public MatchStandIn(String json) throws JSONException {
        matches = new JSONObject(json).getJSONArray("matches");
    }

    /** The stored matches of the start command. */
    public static MatchStandIn stored() throws Exception {
        return new MatchStandIn(StandIns.read(new File(StandIns.stubs(), "data/fenletra-matches.json")));
    }

    /** The LIVE_API host: POST /common/bs?sportType=&matchId= gives the match's detail; anything else is 404. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/common/bs")) handle(exchange, "/sfver/api/match/detail");
        else StandIns.send(exchange, 404, "text/plain", "not found: " + path);
    }

    /** Answers a match or stream path of the DATA_API host; false for any other path. */
    public boolean handle(HttpExchange exchange, String path) throws IOException {
        try {
            return answer(exchange, path);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean answer(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = StandIns.query(exchange);
        if (path.matches("/sfver[^/]*/api/match/detail")) {
            JSONObject match = match(query);
            if (match == null) {
                StandIns.send(exchange, 404, "text/plain", "match not found: " + query.get("matchId"));
                return true;
            }
            JSONObject detail = new JSONObject(match.toString());
            JSONArray groups = detail.getJSONArray("streamGroups");
            for (int g = 0; g < groups.length(); g++) {
                JSONArray streams = groups.getJSONObject(g).getJSONArray("streams");
                for (int i = 0; i < streams.length(); i++) {
                    streams.getJSONObject(i).remove("url");
                    streams.getJSONObject(i).remove("headers");
                }
            }
            StandIns.send(exchange, 200, "application/json", detail.toString());
            return true;
        }
        if (path.equals("/api/stream/detail")) {
            JSONObject stream = stream(match(query), query.getOrDefault("streamId", ""));
            if (stream == null) {
                StandIns.send(exchange, 404, "text/plain", "stream not found: " + query.get("streamId"));
                return true;
            }
            ByteArrayOutputStream original = new ByteArrayOutputStream();
            bytesField(original, 1, stream.getString("url").getBytes(StandardCharsets.UTF_8));
            JSONObject headers = stream.has("headers") ? stream.getJSONObject("headers") : new JSONObject();
            for (java.util.Iterator<String> names = headers.keys(); names.hasNext(); ) {
                String name = names.next();
                ByteArrayOutputStream entry = new ByteArrayOutputStream();
                bytesField(entry, 1, name.getBytes(StandardCharsets.UTF_8));
                bytesField(entry, 2, headers.getString(name).getBytes(StandardCharsets.UTF_8));
                bytesField(original, 2, entry.toByteArray());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String url = stream.getString("url");
            bytesField(body, 1, url.isEmpty() ? new byte[0] : rot47("rb-v1://" + url).getBytes(StandardCharsets.UTF_8));
            bytesField(body, 2, Base64.getEncoder().encode(original.toByteArray()));
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            bytesField(response, 1, body.toByteArray());
            StandIns.send(exchange, 200, "application/x-protobuf", response.toByteArray());
            return true;
        }
        if (path.matches("/live/[0-9]+/(index\\.m3u8|[0-9]+\\.ts)")) {
            if (!streamed(path.replaceAll("[^/]+$", "index.m3u8"))) StandIns.send(exchange, 404, "text/plain", "stream not found: " + path);
            else if (path.endsWith(".ts")) BtvStandIn.segment(exchange);
            else BtvStandIn.playlist(exchange);
            return true;
        }
        if (path.matches("/sfver[^/]*/api/match/live")) {
            int sport;
            try {
                sport = Integer.parseInt(query.getOrDefault("sportType", ""));
            } catch (NumberFormatException e) {
                StandIns.send(exchange, 400, "text/plain", "sportType is required");
                return true;
            }
            JSONArray list = new JSONArray();
            for (int m = 0; m < matches.length(); m++) {
                JSONObject match = matches.getJSONObject(m);
                if (sport == 0 ? match.optInt("status") == LIVE : match.optInt("sportType") == sport) list.put(match);
            }
            StandIns.send(exchange, 200, "application/json", new JSONObject().put("matches", list).toString());
            return true;
        }
        if (path.matches("/sfver[^/]*/api/match/count")) {
            JSONObject counts = new JSONObject();
            int live = 0;
            for (int m = 0; m < matches.length(); m++) {
                JSONObject match = matches.getJSONObject(m);
                String sport = String.valueOf(match.optInt("sportType"));
                counts.put(sport, counts.optInt(sport) + 1);
                if (match.optInt("status") == LIVE) live++;
            }
            StandIns.send(exchange, 200, "application/json", new JSONObject().put("counts", counts).put("live", live).toString());
            return true;
        }
        return false;
    }

    private JSONObject match(Map<String, String> query) throws JSONException {
        for (int m = 0; m < matches.length(); m++) {
            JSONObject match = matches.getJSONObject(m);
            if (String.valueOf(match.getLong("matchId")).equals(query.get("matchId"))) return match;
        }
        return null;
    }

    private boolean streamed(String path) throws JSONException {
        for (int m = 0; m < matches.length(); m++) {
            JSONObject stream = stream(matches.getJSONObject(m), path.split("/")[2]);
            if (stream != null && stream.getString("url").endsWith(path)) return true;
        }
        return false;
    }

    private static JSONObject stream(JSONObject match, String streamId) throws JSONException {
        if (match == null) return null;
        JSONArray groups = match.getJSONArray("streamGroups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray streams = groups.getJSONObject(g).getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                if (String.valueOf(streams.getJSONObject(i).getLong("streamId")).equals(streamId)) return streams.getJSONObject(i);
            }
        }
        return null;
    }

    private static String rot47(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c >= 33 && c <= 126 ? (char) (33 + (c - 33 + 47) % 94) : c);
        }
        return out.toString();
    }

    private static void bytesField(ByteArrayOutputStream out, int field, byte[] value) {
        if (value.length == 0) return;
        varint(out, (field << 3) | 2);
        varint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
