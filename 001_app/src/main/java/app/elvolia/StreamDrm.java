/*
 * Reads the DRM license string of a stream source for RbPlaybackEngine: either the URL of a license
 * server, or ClearKey keys given inline, which become the license response served locally.
 */
package app.elvolia;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class StreamDrm {
    private StreamDrm() {}

    /**
     * True for an http or https license server address.
     */
    static boolean remote(String license) {
        String value = license.trim().toLowerCase(java.util.Locale.ROOT);
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /**
     * A ClearKey license response (the JSON Web Key set that the platform's ClearKey DRM reads).
     * A value that already is such JSON is returned as it is; otherwise it holds hex "kid:key"
     * pairs separated by commas, e.g. "0123…:89ab…", which become base64url keys of type "oct".
     */
    static byte[] clearKeyResponse(String license) throws JSONException {
        String value = license.trim();
        if (value.startsWith("{")) return value.getBytes(StandardCharsets.UTF_8);
        JSONArray keys = new JSONArray();
        for (String pair : value.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length != 2) throw new IllegalArgumentException("ClearKey pair expected as kid:key");
            keys.put(new JSONObject().put("kty", "oct")
                    .put("kid", base64Url(parts[0])).put("k", base64Url(parts[1])));
        }
        return new JSONObject().put("keys", keys).put("type", "temporary").toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String base64Url(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
