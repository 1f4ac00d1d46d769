/*
 * Keeps the active catalog: either an imported copy in app-private storage, written through
 * AtomicFile, or the bundled asset of the same name when nothing has been imported. All public
 * methods synchronize on the instance, so a load on one thread never sees an import half done by
 * another thread using the same store. Both sources are read through readText, which enforces the
 * parser's size limit before parsing.
 */
package app.elvolia;

import android.content.Context;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class XuperStore {
    private final Context context;
    private final AtomicFile imported;

    public XuperStore(Context context) {
        this.context = context.getApplicationContext();
        imported = new AtomicFile(new File(this.context.getFilesDir(), "xuper.json"));
    }

    public synchronized List<XuperItem> load() throws IOException {
        if (hasImported()) {
            try (InputStream stream = imported.openRead()) {
                return XuperParser.parse(readText(stream));
            }
        }
        try (InputStream stream = context.getAssets().open("xuper.json")) {
            return XuperParser.parse(readText(stream));
        }
    }

    public synchronized List<XuperItem> importText(String text) throws IOException {
        // Parses before writing, so invalid text throws and the previously imported file stays as
        // it was.
        List<XuperItem> parsed = XuperParser.parse(text);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (data.length > XuperParser.MAX_TEXT_BYTES) {
            throw new IOException("El catálogo supera el límite de 8 MB");
        }
        FileOutputStream output = null;
        try {
            output = imported.startWrite();
            output.write(data);
            imported.finishWrite(output);
            return parsed;
        } catch (IOException error) {
            if (output != null) {
                // failWrite discards the partial write and keeps the previous file.
                imported.failWrite(output);
            }
            throw error;
        }
    }

    public synchronized void reset() {
        imported.delete();
    }

    public synchronized String getCatalogLabel() {
        return hasImported() ? "Catálogo importado" : "Catálogo Xuper sin configurar";
    }

    private boolean hasImported() {
        File file = imported.getBaseFile();
        // AtomicFile keeps a .bak copy during a write, and openRead falls back to it, so a
        // leftover backup still counts as an imported catalog.
        return file.exists() || new File(file.getPath() + ".bak").exists();
    }

    public static String readText(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = input.read(buffer)) != -1; ) {
            // Stops as soon as the running total would pass the limit. For example, with 8,388,000
            // bytes already read, another 8,192 bytes aborts the read without buffering the rest.
            if (output.size() + count > XuperParser.MAX_TEXT_BYTES) {
                throw new IOException("El catálogo supera el límite de 8 MB");
            }
            output.write(buffer, 0, count);
        }
        return output.toString(StandardCharsets.UTF_8.name());
    }
}
