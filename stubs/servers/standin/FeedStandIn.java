/*
 * Stand-in for a feed server that a person points the events app at ("Conectar fuente por URL"): it serves the
 * JSON and M3U event feeds stored under one folder (stubs/data/feeds for the start command, a test's own folder in
 * tests) by their path, e.g. https://feeds.elvolia.test/events.json. A missing file is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FeedStandIn implements HttpHandler {
    public static final String[] HOSTS = {"feeds.elvolia.test"};
    private final File folder;

    public FeedStandIn(File folder) {
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            StandIns.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".json") ? "application/json" : "audio/x-mpegurl";
        StandIns.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
