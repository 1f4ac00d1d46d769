package app.elvolia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrimeViewClient {
    public static final class Session {
        public Map<String, String> headers = new HashMap<>();
        public String id, license, name, token, url;
        public int heartbeat;
    }

    // Placeholder XOR mask for the bundled access asset.
    private static final byte[] ACCESS_MASK = {
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    private final Context context;
    private final KeyPair key;
    private final String id, keyId, pub;
    private JSONObject catalog;
    private long catalogAt;

    public PrimeViewClient(final Context context) throws Exception {
        this.context = context.getApplicationContext();
        final KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (!store.containsAlias("wiwyxuper_primeview_v1")) {
            final KeyPairGenerator key = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                key.initialize(new KeyGenParameterSpec.Builder(
                        "wiwyxuper_primeview_v1", KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            } else {
                final Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 20);
                key.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                    .setAlias("wiwyxuper_primeview_v1")
                    .setKeyType("EC")
                    .setKeySize(256)
                    .setSubject(new X500Principal("CN=WiwyXuper"))
                    .setSerialNumber(java.math.BigInteger.ONE)
                    .setStartDate(new Date())
                    .setEndDate(end.getTime())
                    .build());
            }
            key.generateKeyPair();
        }
        final PrivateKey privateKey = (PrivateKey) store.getKey(
                "wiwyxuper_primeview_v1", null);
        key = new KeyPair(
                store.getCertificate("wiwyxuper_primeview_v1").getPublicKey(), privateKey);
        pub = b64(key.getPublic().getEncoded());
        keyId = b64(MessageDigest.getInstance("SHA-256")
                .digest(key.getPublic().getEncoded()));
        final SharedPreferences prefs = this.context.getSharedPreferences(
                "primeview_provider", Context.MODE_PRIVATE);
        final String stored = prefs.getString("installation", null);
        final String value = stored == null ? UUID.randomUUID().toString()
                : normalizeInstallation(stored);
        if (!value.equals(stored) && !prefs.edit().putString("installation", value).commit()) {
            throw new java.io.IOException("Cannot persist installation");
        }
        id = value;
    }

    static String normalizeInstallation(final String value) {
        if (value.startsWith("wiwyxuper-")) {
            final String raw = value.substring("wiwyxuper-".length());
            try {
                if (UUID.fromString(raw).toString().equalsIgnoreCase(raw)) return raw;
            } catch (IllegalArgumentException ignored) {
                // Keep opaque identifiers stable without inventing a UUID variant.
            }
        }
        return value;
    }

    static String b64(final byte[] value) {
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    static String sha(final byte[] body) throws Exception {
        final StringBuilder value = new StringBuilder();
        for (final byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
            value.append(String.format(java.util.Locale.US, "%02x", b & 0xff));
        }
        return value.toString();
    }

    static byte[] read(final InputStream stream, final int maximum) throws java.io.IOException {
        try (final InputStream input = stream; final ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            final byte[] value = new byte[8192];
            for (int length; (length = input.read(value)) != -1;) {
                if (output.size() + length > maximum) {
                    throw new java.io.IOException("Provider response too large");
                }
                output.write(value, 0, length);
            }
            return output.toByteArray();
        }
    }

    JSONObject credentials() throws Exception {
        final byte[] value = read(context.getAssets().open("primeview_access.dat"), 4096);
        for (int i = 0; i < value.length; i++) {
            value[i] ^= ACCESS_MASK[i % ACCESS_MASK.length];
        }
        return new JSONObject(new String(value, "UTF-8"));
    }

    JSONObject request(final String path, final JSONObject body) throws Exception {
        final byte[] data = body == null ? new byte[0]
                : body.toString().getBytes("UTF-8");
        final HttpsURLConnection connection = (HttpsURLConnection) new URL(
                "https://provider.example" + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "WiwyXuper/43512");
        try {
            if (body != null) {
                final String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
                final byte[] n = new byte[16];
                new SecureRandom().nextBytes(n);
                final String nonce = b64(n), bodyHash = sha(data);
                final String canonical = "pv-ecdsa-v1\nPOST\n" + path
                        + "\n\n" + bodyHash + "\n" + timestamp
                        + "\n" + nonce + "\n" + id + "\n" + keyId;
                final Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(key.getPrivate());
                signature.update(canonical.getBytes("UTF-8"));
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("X-PrimeView-Signature-Version", "pv-ecdsa-v1");
                connection.setRequestProperty("X-PrimeView-Installation-Id", id);
                connection.setRequestProperty("X-PrimeView-Timestamp", timestamp);
                connection.setRequestProperty("X-PrimeView-Nonce", nonce);
                connection.setRequestProperty("X-PrimeView-Body-SHA256", bodyHash);
                connection.setRequestProperty("X-PrimeView-Key-Id", keyId);
                connection.setRequestProperty("X-PrimeView-Public-Key", pub);
                connection.setRequestProperty("X-PrimeView-Signature",
                        b64(signature.sign()));
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(data);
                }
            }
            final int status = connection.getResponseCode();
            Log.i("WiwyPrimeView", "Provider HTTP=" + status
                    + " operation=" + (body == null ? "catalog" : path));
            if (status != 200) {
                final InputStream error = connection.getErrorStream();
                if (error != null) read(error, 65536);
                throw new java.io.IOException("Provider HTTP " + status);
            }
            return body == null ? selectedCatalog(connection.getInputStream())
                    : new JSONObject(new String(read(connection.getInputStream(), 65536), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    static Object jsonValue(final JsonReader reader) throws Exception {
        switch (reader.peek()) {
            case BEGIN_OBJECT: {
                final JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) object.put(reader.nextName(), jsonValue(reader));
                reader.endObject(); return object;
            }
            case BEGIN_ARRAY: {
                final JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(jsonValue(reader));
                reader.endArray(); return array;
            }
            case STRING:
                return reader.nextString();
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                return new java.math.BigDecimal(reader.nextString());
            case NULL:
                reader.nextNull(); return JSONObject.NULL;
            default:
                throw new java.io.IOException("Invalid catalog JSON");
        }
    }

    static JSONObject selectedCatalog(final InputStream stream) throws Exception {
        final JSONArray items = new JSONArray();
        final Set<String> needed = new HashSet<>(java.util.Arrays.asList(PrimeViewCatalog.IDS));
        try (final JsonReader reader = new JsonReader(new java.io.InputStreamReader(stream, "UTF-8"))) {
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"items".equals(reader.nextName())) {
                    reader.skipValue();
                    continue;
                }
                reader.beginArray();
                while (reader.hasNext()) {
                    final JSONObject item = new JSONObject();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String field = reader.nextName();
                        if (field.equals("id") || field.equals("type")
                                || field.equals("name")) {
                            item.put(field, reader.nextString());
                        } else if (field.equals("stream")
                                && needed.contains(item.optString("id"))) {
                            item.put(field, jsonValue(reader));
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    if (needed.contains(item.optString("id"))
                            && "live".equals(item.optString("type"))
                            && item.has("stream")) {
                        items.put(item);
                        needed.remove(item.getString("id"));
                    }
                    // Stop reading once every wanted channel has been found.
                    if (needed.isEmpty()) {
                        return new JSONObject().put("items", items);
                    }
                }
                reader.endArray();
            }
            reader.endObject();
        }
        return new JSONObject().put("items", items);
    }

    private synchronized JSONObject loadCatalog() throws Exception {
        if (catalog == null || System.currentTimeMillis() - catalogAt > 600000L) {
            final JSONObject access = credentials();
            catalog = request("/catalog?user="
                    + URLEncoder.encode(access.getString("user"), "UTF-8")
                    + "&pass=" + URLEncoder.encode(access.getString("password"), "UTF-8"), null);
            catalogAt = System.currentTimeMillis();
        }
        return catalog;
    }

    public synchronized void preloadCatalog() throws Exception {
        loadCatalog();
    }

    public synchronized Session start(final String channelId) throws Exception {
        final JSONArray items = loadCatalog().getJSONArray("items");
        JSONObject selected = null;
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.getJSONObject(i);
            if (channelId.equals(item.optString("id")) && "live".equals(item.optString("type"))) {
                selected = item;
                break;
            }
        }
        if (selected == null) throw new java.io.IOException("Channel not in authorized catalog");
        final JSONObject stream = selected.getJSONObject("stream");
        final Uri url = Uri.parse(stream.getString("url"));
        final JSONObject payload = credentials();
        final String grant = url.getQueryParameter("token");
        if (grant != null) payload.put("token", grant);
        payload.put("device_id", id).put("device_name", "WiwyXuper")
            .put("device_model", Build.MODEL)
            .put("content_type", "live").put("content_id", selected.getString("id"))
            .put("content_title", selected.getString("name"));
        final JSONObject response = request("/api/playback/session/start", payload);
        final Session session = new Session();
        session.token = response.getString("sessionToken");
        if (session.token.isEmpty()) throw new java.io.IOException("Empty playback session");
        session.heartbeat = Math.max(5, Math.min(120,
                response.optInt("heartbeatIntervalSeconds", 30)));
        session.url = url.buildUpon()
                .appendQueryParameter("pv_session", session.token).build().toString();
        session.name = selected.getString("name");
        session.id = selected.getString("id");
        final JSONObject drm = stream.getJSONObject("drm");
        if ("clearkey".equalsIgnoreCase(drm.getString("scheme"))) {
            session.license = bindLicenseSession(
                    drm.getString("licenseUrl"), session.token);
        } else {
            // ClearKey is the only supported trial scheme; close the session before failing.
            stop(session);
            throw new java.io.IOException("Unsupported trial DRM scheme");
        }
        final String referer = stream.optString("referer");
        if (!referer.isEmpty()) session.headers.put("Referer", referer);
        final JSONObject headers = stream.optJSONObject("headers");
        if (headers != null) {
            final Iterator<String> names = headers.keys();
            while (names.hasNext()) {
                final String name = names.next();
                session.headers.put(name, headers.getString(name));
            }
        }
        return session;
    }

    public void heartbeat(final Session session) throws Exception {
        request("/api/playback/session/heartbeat",
                new JSONObject().put("session_token", session.token)
                .put("content_type", "live").put("content_id", session.id)
                .put("content_title", session.name));
    }

    public void stop(final Session session) throws Exception {
        if (session != null) {
            request("/api/playback/session/stop",
                    new JSONObject().put("session_token", session.token));
        }
    }

    static String bindLicenseSession(final String license, final String sessionToken) {
        final Uri value = Uri.parse(license);
        final String path = value.getPath();
        if (!"https".equalsIgnoreCase(value.getScheme())
                || !"provider.example".equalsIgnoreCase(value.getHost())
                || (value.getPort() != -1 && value.getPort() != 443)
                || path == null
                || (!path.startsWith("/key/") && !path.equals("/vod-key"))) {
            return license;
        }
        return value.buildUpon().appendQueryParameter("pv_session", sessionToken)
                .build().toString();
    }
}
