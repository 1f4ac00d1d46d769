/*
 * Parses and validates a JSON release manifest and keeps the accepted values as immutable fields.
 * It rejects a manifest that is oversized, names another package, points off the manifest's host
 * or outside a fixed release path, or has out-of-range fields.
 */
package app.elvolia;

import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

final class OtaRelease {
    /**
     * 160 MiB, that is 167,772,160 bytes.
     */
    static final long MAX_APK_BYTES = 160L * 1024L * 1024L;
    final int versionCode;
    final int minSdk;
    final String versionName;
    final String notes;
    final String sha256;
    final long size;
    final URL url;

    private OtaRelease(int code, int min, String name, String notes, String sha, long size, URL url) {
        versionCode = code; minSdk = min; versionName = name; this.notes = notes;
        sha256 = sha; this.size = size; this.url = url;
    }

    static OtaRelease parse(String text, URL manifestUrl) throws Exception {
        // The limit counts characters, not bytes: 32,768.
        if (text.length() > 32 * 1024) throw new IllegalArgumentException("Manifest too large");
        JSONObject root = new JSONObject(text);
        if (!"com.xuper.wiwyxuper".equals(root.getString("packageName"))) throw new IllegalArgumentException("Wrong package");
        URL apk = new URL(root.getString("url"));
        // The APK URL must use https on the manifest's host, on the default port or 443, with no
        // user info, query or fragment, and its path must lie under the fixed release directory
        // and end in .apk.
        if (!"https".equals(apk.getProtocol()) || !apk.getHost().equalsIgnoreCase(manifestUrl.getHost())
                || apk.getUserInfo() != null || (apk.getPort() != -1 && apk.getPort() != 443)
                || !apk.getPath().startsWith("/dario-ejemplo/WiwyXuper-Mobile/main/releases/apkv5/")
                || !apk.getPath().endsWith(".apk") || apk.getRef() != null || apk.getQuery() != null)
            throw new IllegalArgumentException("Untrusted release URL");
        long size = root.getLong("size");
        String sha = root.getString("sha256").toLowerCase(Locale.ROOT);
        int code = root.getInt("versionCode"), min = root.getInt("minSdk"), apkMin = root.optInt("apkMinSdk", min);
        String name = root.getString("versionName"), notes = root.optString("notes", "Mejoras de WiwyXuper.");
        // apkMin must lie between 22 and min, and sha must be exactly 64 hex digits after
        // lowercasing.
        if (code <= 0 || min < 22 || apkMin < 22 || apkMin > min || size < 1 || size > MAX_APK_BYTES || !sha.matches("[0-9a-f]{64}")
                || name.length() > 80 || notes.length() > 4000) throw new IllegalArgumentException("Invalid release");
        // The minSdk field receives apkMin, which defaults to the manifest minSdk when apkMinSdk
        // is absent.
        return new OtaRelease(code, apkMin, name, notes, sha, size, apk);
    }
    /**
     * Both conditions must hold; for example, versionCode 12 over installed 11 still gives false
     * when minSdk is 24 and the device is on SDK 23.
     */
    boolean isNewer(int installed, int sdk) { return versionCode > installed && minSdk <= sdk; }
}
