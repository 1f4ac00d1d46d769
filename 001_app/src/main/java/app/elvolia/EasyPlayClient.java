package app.elvolia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class EasyPlayClient {
    private static final String API = "https://easyapi.sh/live-tv/api/v1";
    private static final String MARKER = "https://catalog.example/easyplay/";
    private static final String CODE_PREFIX = "wx-easyplay-";
    private static final String ARG_PREFIX = CODE_PREFIX + "arg-";
    private final String token, deviceId;

    static String catalogUrl(String code) {
        if ("wx-easyplay-fox-one-display".equals(code)) return MARKER + "fox-one.m3u8";
        if ("wx-easyplay-fox-one-plus-display".equals(code)) return MARKER + "fox-one-plus.m3u8";
        if ("wx-easyplay-fox-sports-1".equals(code)) return MARKER + "fox-sports-1.m3u8";
        if ("wx-easyplay-fox-sports-2".equals(code)) return MARKER + "fox-sports-2.m3u8";
        if ("wx-easyplay-fox-sports-premium".equals(code)) return MARKER + "fox-sports-premium.m3u8";
        if ("wx-easyplay-sky-sport-laliga".equals(code)) return MARKER + "sky-sport-laliga.m3u8";
        if ("wx-easyplay-tudn".equals(code)) return MARKER + "tudn.m3u8";
        if ("wx-easyplay-espn-hd".equals(code)) return MARKER + "espn-hd.m3u8";
        if ("wx-easyplay-espn-2-hd".equals(code)) return MARKER + "espn-2-hd.m3u8";
        if (isArgentinaCode(code)) return MARKER + code.substring(CODE_PREFIX.length()) + ".m3u8";
        if (isSpainCode(code)) return MARKER + code.substring(CODE_PREFIX.length()) + ".m3u8";
        return "";
    }

    static String channelKey(String url) {
        if ((MARKER + "fox-one.m3u8").equals(url)) return "fox-one";
        if ((MARKER + "fox-one-plus.m3u8").equals(url)) return "fox-one-plus";
        if ((MARKER + "fox-sports-1.m3u8").equals(url)) return "fox-sports-1";
        if ((MARKER + "fox-sports-2.m3u8").equals(url)) return "fox-sports-2";
        if ((MARKER + "fox-sports-premium.m3u8").equals(url)) return "fox-sports-premium";
        if ((MARKER + "sky-sport-laliga.m3u8").equals(url)) return "sky-sport-laliga";
        if ((MARKER + "tudn.m3u8").equals(url)) return "tudn";
        if ((MARKER + "espn-hd.m3u8").equals(url)) return "espn-hd";
        if ((MARKER + "espn-2-hd.m3u8").equals(url)) return "espn-2-hd";
        if (url == null || !url.startsWith(MARKER) || !url.endsWith(".m3u8")) return "";
        String slug = url.substring(MARKER.length(), url.length() - ".m3u8".length());
        for (String code : ExtraTvChannels.ARGENTINA_CODES) {
            if (slug.equals(code.substring(CODE_PREFIX.length()))) return slug;
        }
        for (String code : ExtraTvChannels.SPAIN_CODES) {
            if (slug.equals(code.substring(CODE_PREFIX.length()))) return slug;
        }
        return "";
    }

    private static boolean isArgentinaCode(String code) {
        for (String item : ExtraTvChannels.ARGENTINA_CODES) if (item.equals(code)) return true;
        return false;
    }

    private static boolean isSpainCode(String code) {
        for (String item : ExtraTvChannels.SPAIN_CODES) if (item.equals(code)) return true;
        return false;
    }

    EasyPlayClient(Context context) throws Exception {
        synchronized (EasyPlayClient.class) {
            SharedPreferences identity = context.getSharedPreferences("easyplay_tv_identity", Context.MODE_PRIVATE);
            String candidateToken = identity.getString("token", null);
            if (candidateToken == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                candidateToken = hex(bytes);
            }
            if (!candidateToken.matches("[0-9a-f]{64}")) throw new IOException("EasyPlay installation identity is invalid");
            String candidateDeviceId = identity.getString("device_id_v1", null);
            if (candidateDeviceId == null || !candidateDeviceId.matches("[0-9a-f]{16}")) {
                String androidId = null;
                try { androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); } catch (RuntimeException ignored) {}
                if (androidId != null && androidId.matches("(?i)[0-9a-f]{1,16}")) {
                    androidId = androidId.toLowerCase(Locale.ROOT);
                    candidateDeviceId = "0000000000000000".substring(androidId.length()) + androidId;
                } else {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    candidateDeviceId = hex(digest.digest(("easyplay-live-tv-fallback-v1:" + candidateToken).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
                }
            }
            if (!identity.edit().putString("token", candidateToken).putString("device_id_v1", candidateDeviceId).commit()) {
                throw new IOException("Unable to save EasyPlay installation identity");
            }
            token = candidateToken; deviceId = candidateDeviceId;
        }
    }

    Session start(String channelKey) throws Exception {
        if (!"fox-one".equals(channelKey) && !"fox-one-plus".equals(channelKey)
                && !"fox-sports-1".equals(channelKey)
                && !"fox-sports-2".equals(channelKey)
                && !"fox-sports-premium".equals(channelKey)
                && !"sky-sport-laliga".equals(channelKey)
                && !"tudn".equals(channelKey)
                && !"espn-hd".equals(channelKey)
                && !"espn-2-hd".equals(channelKey)
                && (channelKey == null || !channelKey.startsWith("arg-") || !isArgentinaSlug(channelKey))
                && (channelKey == null || !channelKey.startsWith("spain-") || !isSpainSlug(channelKey))) {
            throw new IOException("Unknown EasyPlay channel");
        }
        Session session = new Session(channelKey);
        try {
            JSONObject response = post("/acquire", new JSONObject().put("takeover", true));
            update(session, response);
            startAssigned(session);
            return session;
        } catch (Exception error) {
            close(session);
            throw error;
        }
    }

    private void startAssigned(Session session) throws Exception {
        select(session);
        change(session, "playing", true);
        select(session);
    }

    synchronized Session replace(Session session, int status, int level) throws Exception {
        if (session == null || session.closed || session.leaseId == null) throw new IOException("EasyPlay lease is unavailable");
        JSONObject incident = new JSONObject()
                .put("sequence", ++session.sequence)
                .put("incident_id", UUID.randomUUID().toString())
                .put("domain_attempts", new JSONArray())
                .put("chain_id", session.chainId)
                .put("http_status", status)
                .put("reason", level > 1 ? "replacement_failed" : "domains_exhausted")
                .put("replace", level < 2)
                .put("app_id", "tv.easyplayiptv.android")
                .put("app_version", "1.2.119")
                .put("channel", new JSONObject().put("name", session.name).put("group", session.group));
        JSONObject response = post("/leases/" + session.leaseId + "/failover", incident);
        session.closed = true;
        if (!response.has("lease") || response.isNull("lease")) {
            throw new IOException("EasyPlay replacement: " + response.optString("outcome", "unavailable"));
        }
        Session replacement = new Session(session.key, session.chainId);
        update(replacement, response.getJSONObject("lease"));
        try { startAssigned(replacement); } catch (Exception error) { close(replacement); throw error; }
        return replacement;
    }

    synchronized boolean heartbeat(Session session) throws Exception {
        if (session.closed) throw new IOException("EasyPlay session is closed");
        String before = session.playlist;
        change(session, "heartbeat", true);
        return !before.equals(session.playlist);
    }

    synchronized void refreshAuthorization(Session session) throws Exception {
        if (session == null || session.closed || session.leaseId == null) {
            throw new IOException("EasyPlay lease is unavailable");
        }
        if ("playing".equals(session.state)) change(session, "idle", false);
        session.providerSession = UUID.randomUUID().toString().replace("-", "");
        change(session, "playing", true);
        select(session);
    }

    synchronized void close(Session session) {
        if (session == null || session.closed) return;
        session.closed = true;
        if (session.leaseId == null) return;
        try { if ("playing".equals(session.state)) change(session, "idle", false); } catch (Exception ignored) {}
        try { post("/leases/" + session.leaseId + "/release", new JSONObject().put("sequence", ++session.sequence)); } catch (Exception ignored) {}
    }

    private void change(Session session, String path, boolean channelReport) throws Exception {
        JSONObject body = new JSONObject().put("sequence", ++session.sequence);
        if (channelReport) body.put("channel", new JSONObject().put("name", session.name).put("group", session.group));
        if ("playing".equals(path)) body.put("provider_session_id", session.providerSession);
        JSONObject response;
        try {
            response = post("/leases/" + session.leaseId + "/" + path, body);
        } catch (IOException error) {
            // A lost response is recoverable when the authoritative status already
            // matches this exact request; otherwise preserve the original failure.
            try {
                response = post("/leases/" + session.leaseId + "/status", body);
                String expectedState = "heartbeat".equals(path) ? "playing" : path;
                if (response.optLong("sequence", -1L) != session.sequence
                        || !expectedState.equals(response.optString("state"))) throw error;
            } catch (Exception ignored) {
                throw error;
            }
        }
        update(session, response);
    }

    private static void update(Session session, JSONObject response) throws Exception {
        String leaseId = response.getString("lease_id");
        if (!leaseId.matches("[A-Za-z0-9_-]{1,200}")) throw new IOException("Invalid EasyPlay lease");
        Uri value = Uri.parse(response.getString("playlist_url"));
        requireHttp(value);
        String assignedDomain = response.optString("playlist_domain", "");
        if (!assignedDomain.isEmpty()) {
            if (assignedDomain.length() > 253 || !assignedDomain.matches("(?i)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z](?:[a-z0-9-]{0,61}[a-z0-9])?")) {
                throw new IOException("Invalid EasyPlay playlist domain");
            }
            String port = value.getPort() < 0 ? "" : ":" + value.getPort();
            value = value.buildUpon().encodedAuthority(assignedDomain + port).build();
        }
        session.leaseId = leaseId; session.playlist = value.toString(); session.state = response.optString("state", "");
        session.sequence = response.getLong("sequence");
        session.heartbeat = Math.max(5, Math.min(120, response.optInt("heartbeat_interval", 30)));
        session.expiresAt = SystemClock.elapsedRealtime() + Math.max(0L, response.getLong("expires_in") - 10L) * 1000L;
    }

    private void select(Session session) throws Exception {
        Uri playlist = Uri.parse(session.playlist);
        String username = playlist.getQueryParameter("username"), password = playlist.getQueryParameter("password");
        if (username == null || password == null) {
            throw new IOException("EasyPlay did not return a compatible catalogue");
        }
        String output = playlist.getQueryParameter("output");
        if (!"m3u8".equalsIgnoreCase(output) && !"hls".equalsIgnoreCase(output)) {
            throw new IOException("EasyPlay source is not HLS");
        }
        Uri player = Uri.parse(new URL(new URL(session.playlist), "player_api.php").toString()).buildUpon()
                .clearQuery().appendQueryParameter("username", username).appendQueryParameter("password", password).build();
        JSONArray categories = array(player.buildUpon().appendQueryParameter("action", "get_live_categories").build());
        String wanted = session.key.startsWith("arg-") ? "ARGENTINA" : session.key.startsWith("spain-") ? "SPAIN SPORT" : "MEXICO", categoryId = null, group = null;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i); group = category.optString("category_name", "");
            if (wanted.equals(group.trim().toUpperCase(Locale.ROOT))) { categoryId = category.getString("category_id"); break; }
        }
        if (categoryId == null) throw new IOException("EasyPlay " + wanted + " catalogue is unavailable");
        JSONArray streams = array(player.buildUpon().appendQueryParameter("action", "get_live_streams").appendQueryParameter("category_id", categoryId).build());
        String expected = "fox-one-plus".equals(session.key) ? "MXFOXONEPLUSFHD"
                : "fox-sports-1".equals(session.key) ? "FOXSPORTS1FHD"
                : "fox-sports-2".equals(session.key) ? "FOXSPORTS2FHD"
                : "fox-sports-premium".equals(session.key) ? "FOXSPORTSPREMIUM"
                : "sky-sport-laliga".equals(session.key) ? "SKYSPORT"
                : "tudn".equals(session.key) ? "TDNFHD"
                : "espn-hd".equals(session.key) ? "ESPNHD"
                : "espn-2-hd".equals(session.key) ? "ESPN2HD"
                : "MXFOXONEFHD";
        JSONObject match = null;
        for (int i = 0; i < streams.length(); i++) {
            JSONObject item = streams.getJSONObject(i);
            String name = item.optString("name", "").toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
            boolean selected = expected.equals(name);
            if (session.key.startsWith("fox-sports-")) selected = name.endsWith(expected);
            if ("sky-sport-laliga".equals(session.key)) {
                selected = name.endsWith("SKYSPORT") || name.endsWith("SKYSPORTS")
                        || name.endsWith("SKYSPORTFHD") || name.endsWith("SKYSPORTSFHD");
            }
            if ("tudn".equals(session.key)) {
                selected = name.endsWith("TDNFHD");
            }
            if ("espn-hd".equals(session.key)) {
                selected = (name.endsWith("ESPNHD") || name.endsWith("ESPNFHD"))
                        && !name.contains("ESPN2") && !name.contains("DEPORTES");
            }
            if ("espn-2-hd".equals(session.key)) {
                selected = name.endsWith("ESPN2HD") || name.endsWith("ESPN2FHD");
            }
            if (session.key.startsWith("arg-")) selected = matchesArgentinaChannel(session.key, name);
            if (session.key.startsWith("spain-")) selected = matchesSpainChannel(session.key, name);
            if (selected) {
                if (match != null) throw new IOException("EasyPlay channel name is ambiguous");
                match = item;
            }
        }
        if (match == null) throw new IOException("EasyPlay channel is missing from the assigned catalogue");
        String streamId = match.getString("stream_id");
        if (!streamId.matches("[0-9]+")) throw new IOException("Invalid EasyPlay stream identifier");
        session.name = match.getString("name");
        session.group = group;
        session.mediaUrl = Uri.parse(new URL(new URL(session.playlist), "live/").toString()).buildUpon()
                .appendPath(username).appendPath(password).appendPath(streamId + ".m3u8").build().toString();
    }

    private static boolean isArgentinaSlug(String slug) {
        for (String code : ExtraTvChannels.ARGENTINA_CODES) {
            if (slug.equals(code.substring(CODE_PREFIX.length()))) return true;
        }
        return false;
    }

    private static boolean isSpainSlug(String slug) {
        for (String code : ExtraTvChannels.SPAIN_CODES) {
            if (slug.equals(code.substring(CODE_PREFIX.length()))) return true;
        }
        return false;
    }

    private static boolean endsWithAny(String value, String... suffixes) {
        for (String suffix : suffixes) if (value.endsWith(suffix)) return true;
        return false;
    }

    private static boolean matchesArgentinaChannel(String key, String name) {
        switch (key) {
            case "arg-espn":
                return endsWithAny(name, "ESPN", "ESPNHD", "ESPNFHD")
                        && !name.contains("ESPN2") && !name.contains("ESPN3")
                        && !name.contains("ESPNEXTRA") && !name.contains("ESPNPREMIUM")
                        && !name.contains("ESPNDEPORTES");
            case "arg-espn-3-hd":
                return endsWithAny(name, "ESPN3HD", "ESPN3FHD");
            case "arg-espn-extra-hd":
                return endsWithAny(name, "ESPNEXTRAHD", "ESPNEXTRAFHD");
            case "arg-espn-premium":
                return name.endsWith("ESPNPREMIUM");
            case "arg-fox-sport":
                return endsWithAny(name, "FOXSPORT", "FOXSPORTS");
            case "arg-fox-sport-2":
                return endsWithAny(name, "FOXSPORT2", "FOXSPORTS2");
            case "arg-fox-sport-3":
                return endsWithAny(name, "FOXSPORT3", "FOXSPORTS3");
            case "arg-tnt-sports-hd":
                return endsWithAny(name, "TNTSPORTSHD", "TNTSPORTSFHD");
            case "arg-tyc-sports":
                return endsWithAny(name, "TYCSPORTS");
            case "arg-directv-sports":
                return endsWithAny(name, "DIRECTTVSPORTS", "DIRECTVSPORTS");
            case "arg-directv-sports-2":
                return endsWithAny(name, "DIRECTTVSPORTS2", "DIRECTVSPORTS2");
            case "arg-directv-sports-plus":
                return endsWithAny(name, "DIRECTTVSPORTSPLUS", "DIRECTVSPORTSPLUS");
            default:
                return false;
        }
    }

    private static boolean matchesSpainChannel(String key, String name) {
        switch (key) {
            case "spain-esport3-hd":
                return endsWithAny(name, "ESPORT3HD", "ESPORT3FHD");
            case "spain-eurosport-1-fhd":
                return endsWithAny(name, "EUROSPORT1FHD", "EUROSPORT1HD");
            case "spain-eurosport-2-fhd":
                return endsWithAny(name, "EUROSPORT2FHD", "EUROSPORT2HD");
            case "spain-federacion-fhd":
                return endsWithAny(name, "FEDERACIONFHD", "FEDERACIONHD");
            default:
                return false;
        }
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        return new JSONObject(request(API + path, body.toString(), true));
    }
    private JSONArray array(Uri uri) throws Exception {
        return new JSONArray(request(uri.toString(), null, false));
    }

    private String request(String text, String body, boolean auth) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(text);
            if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) throw new IOException("Invalid EasyPlay transport");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10_000); connection.setReadTimeout(20_000);
            connection.setRequestProperty("User-Agent", "EasyPlay-LiveTV/1.0");
            if (auth) { connection.setRequestProperty("X-Installation-Token", token); connection.setRequestProperty("X-Device-Id", deviceId); }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST"); connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream output = connection.getOutputStream()) { output.write(bytes); }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) throw new IOException("EasyPlay HTTP " + status);
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int limit = auth ? 65536 : 8 * 1024 * 1024, read;
                while ((read = input.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) throw new IOException("EasyPlay request cancelled");
                    if (output.size() + read > limit) throw new IOException("EasyPlay response exceeds catalogue limit");
                    output.write(buffer, 0, read);
                }
                return new String(output.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException error) {
            throw new IOException(error.getMessage() != null && error.getMessage().startsWith("EasyPlay HTTP ") ? error.getMessage() : "EasyPlay transport unavailable");
        } finally { if (connection != null) connection.disconnect(); }
    }
    private static void requireHttp(Uri uri) throws IOException {
        if ((!"https".equalsIgnoreCase(uri.getScheme()) && !"http".equalsIgnoreCase(uri.getScheme())) || uri.getHost() == null) throw new IOException("Invalid EasyPlay playlist URL");
    }
    private static String hex(byte[] bytes) { final char[] digits = "0123456789abcdef".toCharArray(); char[] out = new char[bytes.length * 2]; for (int i=0;i<bytes.length;i++){int v=bytes[i]&0xff; out[i*2]=digits[v>>>4]; out[i*2+1]=digits[v&15];} return new String(out); }

    static final class Session {
        final String key, chainId; String leaseId, playlist, mediaUrl, name, group, state; long sequence, expiresAt; int heartbeat; boolean closed; String providerSession = UUID.randomUUID().toString().replace("-","");
        Session(String key) { this(key, UUID.randomUUID().toString()); }
        Session(String key, String chainId) { this.key = key; this.chainId = chainId; }
        Map<String,String> headers(){Map<String,String> value=new HashMap<>();value.put("User-Agent","EasyPlay-LiveTV/1.0 session="+providerSession);value.put("Cache-Control","no-cache");return value;}
    }
}
