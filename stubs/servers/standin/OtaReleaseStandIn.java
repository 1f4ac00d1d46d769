/*
 * Stand-in for the OTA release files that OtaUpdater reads from raw.githubusercontent.com: the release manifest
 * and the APK it points to. It serves one folder (stubs/data/ota, or one a test fills) and reads it on every
 * request, as a file host would: release.json holds the release (packageName, versionCode, versionName, minSdk,
 * notes and "apk", the name of the APK file beside it); the manifest adds the APK's size, SHA-256 and URL,
 * computed from the file as it is now.
 *   GET /example-dev/example-app/main/ota/apkv5.json            the manifest
 *   GET /dario-ejemplo/WiwyXuper-Mobile/main/releases/apkv5/NAME  the APK file NAME of the folder
 * Anything else, and the manifest of a folder without release.json, is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class OtaReleaseStandIn implements HttpHandler {
    public static final String[] HOSTS = {"raw.githubusercontent.com"};
    private static final String MANIFEST = "/example-dev/example-app/main/ota/apkv5.json";
    private static final String RELEASES = "/dario-ejemplo/WiwyXuper-Mobile/main/releases/apkv5/";
    private final File folder;

    public OtaReleaseStandIn(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File release = new File(folder, "release.json");
        try {
            if (path.equals(MANIFEST) && release.isFile()) {
                StandIns.send(exchange, 200, "text/plain; charset=utf-8", manifest(new JSONObject(StandIns.read(release))));
                return;
            }
            String name = path.startsWith(RELEASES) ? path.substring(RELEASES.length()) : "";
            File apk = new File(folder, name);
            if (name.endsWith(".apk") && !name.contains("/") && apk.isFile()) {
                StandIns.send(exchange, 200, "application/octet-stream", Files.readAllBytes(apk.toPath()));
                return;
            }
            StandIns.send(exchange, 404, "text/plain; charset=utf-8", "404: Not Found");
        } catch (JSONException | NoSuchAlgorithmException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String manifest(JSONObject release) throws JSONException, IOException, NoSuchAlgorithmException {
        String name = (String) release.remove("apk");
        byte[] apk = Files.readAllBytes(new File(folder, name).toPath());
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) sha.append(String.format("%02x", b & 0xff));
        return release.put("size", apk.length).put("sha256", sha.toString())
                .put("url", "https://" + HOSTS[0] + RELEASES + name).toString();
    }
}
