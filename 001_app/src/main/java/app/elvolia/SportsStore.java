/*
 * Keeps one user-imported catalog in an AtomicFile under the app's files directory and otherwise
 * falls back to the bundled sports.json asset. Every read and import goes through
 * SportsParser.parse, so malformed content surfaces as IllegalArgumentException. The synchronized
 * methods serialize file access within one instance.
 */
package app.elvolia;

import android.content.Context;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class SportsStore {
    private final Context context;
    private final AtomicFile imported;

    public SportsStore(Context context) {
        this.context = context.getApplicationContext();
        imported = new AtomicFile(new File(this.context.getFilesDir(),
                "sports.json"));
    }

    public synchronized List<SportsEvent> load() throws IOException {
        if (hasImported()) {
            try (InputStream input = imported.openRead()) {
                return SportsParser.parse(readText(input));
            }
        }
        try (InputStream input = context.getAssets().open("sports.json")) {
            return SportsParser.parse(readText(input));
        }
    }

    public synchronized List<SportsEvent> importText(String text)
            throws IOException {
        // Parsing before writing means text that the parser rejects never replaces the stored
        // catalog.
        List<SportsEvent> result = SportsParser.parse(text);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > SportsParser.MAX_TEXT_BYTES) {
            throw new IOException("El catálogo supera el límite de 8 MB");
        }
        FileOutputStream output = null;
        try {
            output = imported.startWrite();
            output.write(bytes);
            imported.finishWrite(output);
            return result;
        } catch (IOException e) {
            // failWrite discards the partial file and restores the previous backup, so the old
            // catalog stays readable.
            if (output != null) imported.failWrite(output);
            throw e;
        }
    }

    public synchronized void reset() {
        imported.delete();
    }

    public synchronized String getCatalogLabel() {
        return hasImported() ? "Catálogo importado" : "Sin feed configurado";
    }

    private boolean hasImported() {
        File file = imported.getBaseFile();
        // The .bak file is AtomicFile's backup. While it exists, openRead restores it, so it still
        // counts as an imported catalog.
        return file.exists() || new File(file.getPath() + ".bak").exists();
    }

    /** A JSON GET of a sports server; server names it in the error of a non-200 answer. */
    static String getJson(String address, String server) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(8_000);
        connection.setReadTimeout(12_000);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException(server + " HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                return readText(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String readText(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) {
            // The limit is checked before each chunk is written, so a stream of MAX_TEXT_BYTES + 1
            // bytes fails when its last chunk arrives and that chunk is never buffered.
            if (output.size() + read > SportsParser.MAX_TEXT_BYTES) {
                throw new IOException("El catálogo supera el límite de 8 MB");
            }
            output.write(chunk, 0, read);
        }
        // The bytes are decoded as UTF-8, and malformed byte sequences are replaced rather than
        // rejected.
        return output.toString(StandardCharsets.UTF_8.name());
    }
}
