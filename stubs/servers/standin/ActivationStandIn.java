/*
 * Stand-in for the licence (activation) server on 002_com's DATA_API host, which PaymentRepository calls. It
 * always refuses: its policy makes no region free, no device is ever activated, and verify refuses every code.
 * Replies are the API's protobuf envelope PBResponse {code=1, message=2, magic=3, data=4}, whose magic is the
 * Base64 text of PBMagic {version=1} (version 0: data is the whole PBActivation {activated=1, free=2}),
 * written here field by field so that the stand-in needs none of the app's classes.
 *   GET  /api/activation/policy?mcontinent=&mcountry=&brand=   the policy for that region and brand (400 without brand)
 *   GET  /api/activation/status?deviceId=                      the device's status (400 without deviceId)
 *   POST /api/activation/verify  {"data":{"deviceId","code","digit"}}  400 for an empty code, else 403
 *   GET  /api/common/params   the stored common params (stubs/data/fenletra-params.json, or the file of stubs/data that
 *                             -Dparams= names, e.g. fenletra-params-update.json with a forced release) in rot47 text
 *   GET  /api-cf/user/info    the region of stubs/data/fenletra-region.txt ("continent|country") and the caller's IP in
 *                             the Ruserinfo header
 *   GET  /apk/{file}          the APK that the params' versionInfo.apkUrl names, from stubs/data
 * The match and stream paths go to MatchStandIn; anything else is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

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
    /** The host's match and stream paths. */
    private final MatchStandIn matches;

    public ActivationStandIn() throws Exception {
        this(MatchStandIn.stored());
    }

    public ActivationStandIn(MatchStandIn matches) {
        this.matches = matches;
    }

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
            case "/api/common/params":
                String params = StandIns.read(params());
                StringBuilder rot47 = new StringBuilder();
                for (char c : params.toCharArray()) rot47.append(c >= '!' && c <= '~' ? (char) ('!' + (c - '!' + 47) % 94) : c);
                StandIns.send(exchange, 200, "text/plain", rot47.toString());
                return;
            case "/api-cf/user/info":
                String region = StandIns.read(new File(StandIns.stubs(), "data/fenletra-region.txt")).trim();
                exchange.getResponseHeaders().set("Ruserinfo", region + "|" + exchange.getRemoteAddress().getAddress().getHostAddress());
                StandIns.send(exchange, 200, "text/plain", "");
                return;
            default:
                if (path.startsWith("/apk/")) apk(exchange, path);
                else if (!matches.handle(exchange, path)) StandIns.send(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private static File params() {
        return new File(StandIns.stubs(), "data/" + System.getProperty("params", "fenletra-params.json"));
    }

    /** The APK that the params' versionInfo.apkUrl names, a file in stubs/data; else 404. */
    private static void apk(HttpExchange exchange, String path) throws IOException {
        String apkUrl;
        try {
            apkUrl = new JSONObject(StandIns.read(params()))
                    .getJSONObject("versionInfo").getString("apkUrl");
        } catch (JSONException e) {
            apkUrl = "";
        }
        File file = new File(StandIns.stubs(), "data" + path.substring(4));
        if (apkUrl.endsWith(path) && file.isFile()) {
            StandIns.send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        } else {
            StandIns.send(exchange, 404, "text/plain", "not found: " + path);
        }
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
