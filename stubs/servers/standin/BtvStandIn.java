/*
 * Stand-in for the BudTV line server (live.btv.mx:9000) that JrFlixRemoteConfig asks for a channel's current
 * source. It knows the channel codes it is given (stubs/data/btv-channels.json for the start command):
 *   GET /hls/budtvline/pending/{code}.m3u8        302 to a fresh source of the channel, numbered per request
 *   GET /hls/budtvline/live/{code}/{n}/index.m3u8  the source's live HLS playlist (three 6 s segments)
 *   GET /hls/budtvline/live/{code}/{n}/{k}.ts      one MPEG-TS segment of null packets
 * An unknown code or any other path is 404. playlist and segment serve the other HLS stand-ins too.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BtvStandIn implements HttpHandler {
    public static final String[] HOSTS = {"live.btv.mx"};
    private static final Pattern PENDING = Pattern.compile("/hls/budtvline/pending/([a-z0-9-]+)\\.m3u8");
    private static final Pattern LIVE = Pattern.compile("/hls/budtvline/live/([a-z0-9-]+)/([0-9]+)/(index\\.m3u8|[0-9]+\\.ts)");
    private final Set<String> channels = new HashSet<>();
    private final AtomicInteger sources = new AtomicInteger();

    public BtvStandIn(JSONArray codes) {
        for (int i = 0; i < codes.length(); i++) channels.add(codes.optString(i));
    }

    public BtvStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("channels"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher pending = PENDING.matcher(path);
        if (pending.matches() && channels.contains(pending.group(1))) {
            exchange.getResponseHeaders().set("Location", "http://live.btv.mx:9000/hls/budtvline/live/"
                    + pending.group(1) + "/" + sources.incrementAndGet() + "/index.m3u8");
            StandIns.send(exchange, 302, "text/plain", "");
            return;
        }
        Matcher live = LIVE.matcher(path);
        if (live.matches() && channels.contains(live.group(1))
                && Integer.parseInt(live.group(2)) <= sources.get()) {
            if (live.group(3).endsWith(".ts")) segment(exchange);
            else playlist(exchange);
            return;
        }
        StandIns.send(exchange, 404, "text/plain", "not found");
    }

    /** A live media playlist of the three segments current at this time, named {sequence}.ts. */
    public static void playlist(HttpExchange exchange) throws IOException {
        long sequence = System.currentTimeMillis() / 6000;
        StringBuilder body = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
        for (long k = sequence; k < sequence + 3; k++) body.append("#EXTINF:6.0,\n").append(k).append(".ts\n");
        StandIns.send(exchange, 200, "application/vnd.apple.mpegurl", body.toString());
    }

    /** One MPEG-TS segment of null packets. */
    public static void segment(HttpExchange exchange) throws IOException {
        byte[] body = new byte[188 * 8];
        for (int i = 0; i < body.length; i += 188) {
            body[i] = 0x47;
            body[i + 1] = 0x1F;
            body[i + 2] = (byte) 0xFF;
            body[i + 3] = 0x10;
            for (int j = 4; j < 188; j++) body[i + j] = (byte) 0xFF;
        }
        StandIns.send(exchange, 200, "video/mp2t", body);
    }
}
