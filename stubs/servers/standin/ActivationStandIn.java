/*
 * Stand-in for the licence (activation) server on 002_com's DATA_API host, which PaymentRepository calls. It
 * always refuses: its policy makes no region free, no device is ever activated, and verify refuses every code.
 * Replies are the API's protobuf envelope PBResponse {code=1, message=2, magic=3, data=4}, whose magic is the
 * Base64 text of PBMagic {version=1} (version 0: data is the whole PBActivation {activated=1, free=2}),
 * written here field by field so that the stand-in needs none of the app's classes.
 *   GET  /api/activation/policy?mcontinent=&mcountry=&brand=   the policy for that region and brand (400 without brand)
 *   GET  /api/activation/status?deviceId=                      the device's status (400 without deviceId)
 *   POST /api/activation/verify  {"data":{"deviceId","code","digit"}}  400 for an empty code, else 403
 * The same host serves the home screens' match data (HomeViewModel, through MatchRepository), as JSON from the
 * stand-in's match file (stubs/data/fenletra-matches.json: id, sport, status, league, contenders, scores, start,
 * stream flag; logos on LogoStandIn's host):
 *   GET  /sfver{params}{version}/api/match/live?sportType=N   the matches of sport N, or the live ones of every sport
 *                                                           for 0 (400 without a number sportType)
 *   GET  /sfver{params}/api/match/count                      {"counts":{sport:n},"live":n}
 * Anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

public final class ActivationStandIn implements HttpHandler {
    /** App.java's DATA_API host, which ParamsManager.getDataAPI gives while the params carry none. */
    public static final String[] HOSTS = {"apis-data10.api-host.example"};
    private static final String PROTOBUF = "application/x-protobuf";
    private static final int LIVE = 2;
    private final File matches = new File(StandIns.stubs(), "data/fenletra-matches.json");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandIns.query(exchange);
        switch (path) {
            case "/api/activation/policy":
                if (query.getOrDefault("brand", "").isEmpty()) refuse(exchange, 400, "brand is required");
                else activation(exchange, false, false);
                return;
            case "/api/activation/status":
                if (query.getOrDefault("deviceId", "").isEmpty()) refuse(exchange, 400, "deviceId is required");
                else activation(exchange, false, false);
                return;
            case "/api/activation/verify":
                String code;
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    code = new JSONObject(body).getJSONObject("data").optString("code", "").trim();
                } catch (JSONException e) {
                    refuse(exchange, 400, "Bad request");
                    return;
                }
                if (code.isEmpty()) refuse(exchange, 400, "Please enter the activation code");
                else refuse(exchange, 403, "Invalid activation code: " + code);
                return;
            default:
                try {
                    if (path.matches("/sfver[^/]*/api/match/live")) matchList(exchange, query.get("sportType"));
                    else if (path.matches("/sfver[^/]*/api/match/count")) matchCount(exchange);
                    else StandIns.send(exchange, 404, "text/plain", "not found: " + path);
                } catch (JSONException e) {
                    StandIns.send(exchange, 500, "text/plain", "bad match file: " + e.getMessage());
                }
        }
    }

    private void matchList(HttpExchange exchange, String sportType) throws IOException, JSONException {
        int sport;
        try {
            sport = Integer.parseInt(sportType);
        } catch (NumberFormatException e) {
            StandIns.send(exchange, 400, "text/plain", "sportType is required");
            return;
        }
        JSONArray list = new JSONArray();
        JSONArray all = allMatches();
        for (int i = 0; i < all.length(); i++) {
            JSONObject match = all.getJSONObject(i);
            if (sport == 0 ? match.optInt("status") == LIVE : match.optInt("sport") == sport) list.put(match);
        }
        StandIns.send(exchange, 200, "application/json", new JSONObject().put("matches", list).toString());
    }

    private void matchCount(HttpExchange exchange) throws IOException, JSONException {
        JSONObject counts = new JSONObject();
        int live = 0;
        JSONArray all = allMatches();
        for (int i = 0; i < all.length(); i++) {
            JSONObject match = all.getJSONObject(i);
            String sport = String.valueOf(match.optInt("sport"));
            counts.put(sport, counts.optInt(sport) + 1);
            if (match.optInt("status") == LIVE) live++;
        }
        StandIns.send(exchange, 200, "application/json", new JSONObject().put("counts", counts).put("live", live).toString());
    }

    private JSONArray allMatches() throws IOException, JSONException {
        return new JSONObject(Files.readString(matches.toPath())).getJSONArray("matches");
    }

    private static void activation(HttpExchange exchange, boolean activated, boolean free) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        varintField(data, 1, activated ? 1 : 0);
        varintField(data, 2, free ? 1 : 0);
        ByteArrayOutputStream magic = new ByteArrayOutputStream();
        varintField(magic, 1, 0);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        bytesField(response, 3, Base64.getEncoder().encode(magic.toByteArray()));
        bytesField(response, 4, data.toByteArray());
        StandIns.send(exchange, 200, PROTOBUF, response.toByteArray());
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        varintField(response, 1, status);
        bytesField(response, 2, message.getBytes(StandardCharsets.UTF_8));
        StandIns.send(exchange, status, PROTOBUF, response.toByteArray());
    }

    /** A proto3 varint field; a zero value is left out, as protobuf writes it. */
    private static void varintField(ByteArrayOutputStream out, int field, long value) {
        if (value == 0) return;
        varint(out, field << 3);
        varint(out, value);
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
