/*
 * Adds seven synthetic channel rows to an existing channel list and, when one of them is opened,
 * swaps its placeholder address for a live HLS address fetched in the background. append copies a
 * sample row through ExtraTvChannels, numbers the new rows after the highest other channel number,
 * and then calls moveToEnd so the family forms the list's last block. resolveIfNeeded recognises
 * the placeholder on an opening player object, marks it as resolving, and has a two-thread daemon
 * pool run resolve to scrape a page for an m3u8 address. The result is posted back to the player's
 * handler and is applied only if the request ticket, released flag and url still match.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Adds a short trial block of the Cristal ESPN family. The playable stream
 * source is resolved only after an entry is actually opened.
 */
public final class CristalEspnChannels {
    /**
     * Marks a channel code as part of this family; owned accepts only PREFIX followed exactly by
     * one of IDS.
     */
    private static final String PREFIX = "wx-cristal-espn-";
    /**
     * Address base each row keeps until playback. The .invalid top-level domain is reserved and
     * never resolves, so the row only becomes playable through resolveIfNeeded.
     */
    private static final String PLACEHOLDER = "https://cristal-espn.invalid/";
    private static final String ICON = "extra_channel_icons/gol_espn.png";
    /**
     * Stream ids in display order. NAMES must stay index-aligned with this array, because append
     * pairs IDS[i] with NAMES[i]; an id ending in mx selects the alternate page in resolve.
     */
    private static final String[] IDS = {
            "espn", "espn2", "espn3", "espn4", "espn5", "espn6", "espnmx"
    };
    private static final String[] NAMES = {
            "ESPN", "ESPN 2", "ESPN 3", "ESPN 4", "ESPN 5",
            "ESPN 6", "ESPN MX"
    };
    private static final String UA = "Mozilla/5.0 (X11; Linux x86_64)";
    /**
     * Captures the first quoted "src" value that contains .m3u8, together with any query after it;
     * escaped slashes inside the value are undone later in resolve.
     */
    private static final Pattern SRC = Pattern.compile(
            "\"src\"\\s*:\\s*\"([^\"]+\\.m3u8[^\"]*)\"");
    /**
     * Two daemon workers mean at most two scrapes run at once, and queued work never keeps the
     * process alive.
     */
    private static final ExecutorService RESOLVER = Executors.newFixedThreadPool(
            2, r -> {
                Thread t = new Thread(r, "WiwyCristalSource");
                t.setDaemon(true);
                return t;
            });
    /**
     * A single decoded bitmap shared by every row; applyIcon loads it lazily under the class lock
     * and keeps it for the life of the process.
     */
    private static Bitmap icon;

    private CristalEspnChannels() {
    }

    /**
     * Exact match only: null, the bare prefix or any other suffix returns false.
     */
    public static boolean owned(String code) {
        if (code == null) {
            return false;
        }
        for (String id : IDS) {
            if ((PREFIX + id).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for codes served either by this class or by RqTvPlusCatalog.
     */
    public static boolean media3Owned(String code) {
        return owned(code) || RqTvPlusCatalog.owned(code);
    }

    /**
     * Builds the placeholder address, for example wx-cristal-espn-espn2 becomes the base plus
     * espn2.m3u8; resolveIfNeeded inverts this mapping. Codes outside the family give null.
     */
    public static String urlForCode(String code) {
        return owned(code)
                ? PLACEHOLDER + code.substring(PREFIX.length()) + ".m3u8"
                : null;
    }

    /** Appends the synthetic rows, numbered after the existing channels. */
    @SuppressWarnings("unchecked")
    public static void append(List<Object> target) throws ReflectiveOperationException {
        if (target == null) {
            return;
        }
        // Existing rows indexed by code are handed to putChannel together with the template row.
        Map<String, Object> channels = new HashMap<>();
        Object sample = null;
        Object sampleAddress = null;
        int max = 0;
        for (Object channel : target) {
            String code = ExtraTvChannels.string(channel, "getChannelCode");
            channels.put(code, channel);
            // Family rows are left out of max, so calling append again on a list that already
            // holds them reuses the same numbers; for example, a highest other number of 40 gives
            // 41 to 47 each time.
            if (!owned(code)) {
                max = Math.max(max,
                        ((Number) ExtraTvChannels.call(channel,
                                "getChannelNumber")).intValue());
            }
            Object addresses = ExtraTvChannels.call(channel,
                    "getLiveAddressList");
            // The first row with a non-empty live address list becomes the template, and its first
            // address is passed to putChannel.
            if (sample == null && addresses instanceof List<?>
                    && !((List<?>) addresses).isEmpty()) {
                sample = channel;
                sampleAddress = ((List<?>) addresses).get(0);
            }
        }
        // Without a template no rows can be built, so the list is left unchanged.
        if (sample == null) {
            return;
        }
        // ++max hands out consecutive numbers in IDS order.
        for (int i = 0; i < IDS.length; i++) {
            String code = PREFIX + IDS[i];
            ExtraTvChannels.putChannel(target, channels, sample, sampleAddress,
                    code, NAMES[i], ++max, urlForCode(code),
                    "file:///android_asset/" + ICON);
        }
        // Makes the family the final block in declared order, wherever putChannel placed the rows.
        moveToEnd(target);
        Log.i("WiwyCristal", "Trial channels ready: " + IDS.length);
    }

    /**
     * Rebuilds the list so the trial family forms the final contiguous
     * block, in its declared order.
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    public static void moveToEnd(List<Object> target) {
        if (target == null) {
            return;
        }
        // Locks on the list itself, so the reorder is atomic only against other code that holds
        // the same monitor.
        synchronized (target) {
            Map<String, Object> own = new HashMap<>();
            // Removing through the iterator extracts family rows without a
            // ConcurrentModificationException. If a code appears more than once, only the last row
            // seen is kept and the rest are dropped.
            for (Iterator<Object> entries = target.iterator();
                    entries.hasNext(); ) {
                Object channel = entries.next();
                String code = ExtraTvChannels.string(channel,
                        "getChannelCode");
                if (owned(code)) {
                    own.put(code, channel);
                    entries.remove();
                }
            }
            // Re-adding in IDS order, not in the order the rows were found, restores the declared
            // sequence.
            for (String id : IDS) {
                Object channel = own.get(PREFIX + id);
                if (channel != null) {
                    target.add(channel);
                }
            }
            if (!own.isEmpty()) {
                Log.i("WiwyCristal", "Final category tail: " + own.size()
                        + " ESPN rows");
            }
        }
    }

    @SneakyThrows
    public static boolean applyIcon(Object channel, ImageView target,
            Context context) {
        // Rows outside the family return false and leave target untouched.
        if (!owned(ExtraTvChannels.string(channel, "getChannelCode"))) {
            return false;
        }
        try {
            // The class lock stops two concurrent binds from decoding the asset twice. A decode
            // that yields null leaves icon unset, so the next call tries again.
            synchronized (CristalEspnChannels.class) {
                if (icon == null) {
                    try (InputStream input = context.getAssets().open(ICON)) {
                        icon = BitmapFactory.decodeStream(input);
                    }
                }
            }
            if (icon == null) {
                return false;
            }
            target.setImageBitmap(icon);
            return true;
        } catch (Exception exception) {
            Log.w("WiwyCristal", "Bundled icon unavailable", exception);
            return false;
        }
    }

    static String resolve(String stream) throws Exception {
        // Only the seven fixed ids pass this check, so nothing else is ever appended to the
        // request query.
        boolean known = false;
        for (String id : IDS) {
            known |= id.equals(stream);
        }
        if (!known) {
            throw new IOException("Unknown Cristal channel");
        }
        // Only espnmx ends in mx, so it alone goes to the second page and sends a Referer pointing
        // at that site's viewer page for the same stream.
        boolean mx = stream.endsWith("mx");
        URL url = new URL((mx ? "https://tvf90.com/5.php?stream="
                : "https://la18hd.su/vivo/canales.php?stream=") + stream);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Timeouts of 10 s to connect and 15 s per read bound how long a pool thread stays
            // busy.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", UA);
            if (mx) {
                connection.setRequestProperty("Referer",
                        "https://tvf90.com/online.php?stream=" + stream);
            }
            int http = connection.getResponseCode();
            if (http < 200 || http >= 300) {
                throw new IOException("Resolver HTTP " + http);
            }
            StringBuilder html = new StringBuilder();
            try (Reader reader = new InputStreamReader(
                    connection.getInputStream(), "UTF-8")) {
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    // Checks the size before appending, so a body over 1 MiB (1024 * 1024 chars)
                    // throws instead of growing without limit.
                    if (html.length() + read > 1024 * 1024) {
                        throw new IOException("Resolver response too large");
                    }
                    html.append(buffer, 0, read);
                }
            }
            Matcher match = SRC.matcher(html);
            if (!match.find()) {
                throw new IOException("Resolver has no HLS source");
            }
            // Turns escaped \/ sequences back into slashes; parsing the value as a URL rejects
            // malformed addresses, and the protocol check keeps only http or https.
            String source = match.group(1).replace("\\/", "/");
            URL video = new URL(source);
            if (!"https".equals(video.getProtocol())
                    && !"http".equals(video.getProtocol())) {
                throw new IOException("Unsupported source protocol");
            }
            return source;
        } finally {
            // Runs on every path, including thrown errors.
            connection.disconnect();
        }
    }

    /** Returns true after it has taken ownership of this open request. */
    public static boolean resolveIfNeeded(final Object pipe) {
        // Every member is read by name through reflection, so the pipe's class chain must declare
        // url, requestTicket, main, resolving, resolution and released. A missing member lands in
        // the catch and returns false.
        try {
            final String url = (String) field(pipe, "url");
            if (url == null || !url.startsWith(PLACEHOLDER)) {
                return false;
            }
            // Inverts urlForCode: the base plus espn2.m3u8 gives the stream espn2, which must
            // still be an owned id.
            String id = url.substring(PLACEHOLDER.length());
            if (!id.endsWith(".m3u8")) {
                return false;
            }
            final String stream = id.substring(0, id.length() - ".m3u8".length());
            if (!owned(PREFIX + stream)) {
                return false;
            }
            // Snapshot of the ticket; if it changes later, current rejects this request's result.
            final AtomicInteger ticket =
                    (AtomicInteger) field(pipe, "requestTicket");
            final int expected = ticket.get();
            final Handler handler = (Handler) field(pipe, "main");
            set(pipe, "resolving", true);
            set(pipe, "resolution", RESOLVER.submit(() -> {
                // Runs on a pool thread, so the network scrape stays off the handler's thread.
                try {
                    String source = resolve(stream);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", UA);
                    // Player changes are posted to the pipe's handler and run on its thread.
                    handler.post(() -> {
                        // A stale ticket, a released pipe or a changed url causes the result to be
                        // dropped silently.
                        if (!current(pipe, ticket, expected, url)) {
                            return;
                        }
                        try {
                            // Looked up by name at run time. resetOutputForNewStream is called
                            // with the pipe first, then prepareHls receives the source with the
                            // same User-Agent the scrape used.
                            Method allocator = Class.forName(
                                    "app.elvolia.TvlokuraChannels")
                                    .getDeclaredMethod(
                                            "resetOutputForNewStream",
                                            Object.class);
                            allocator.setAccessible(true);
                            allocator.invoke(null, pipe);
                            invoke(pipe, "prepareHls",
                                    new Class<?>[] { String.class, Map.class },
                                    source, headers);
                            set(pipe, "resolving", false);
                            Log.i("WiwyCristal", "Fresh HLS prepared: " + stream);
                        } catch (Exception prepareError) {
                            // report clears resolving and forwards the error to the pipe's
                            // reportError.
                            report(pipe, prepareError);
                        }
                    });
                } catch (Exception resolverError) {
                    // Scrape failures are reported only while the request is still current.
                    handler.post(() -> {
                        if (current(pipe, ticket, expected, url)) {
                            report(pipe, resolverError);
                        }
                    });
                }
            }));
            Log.i("WiwyCristal", "Resolving fresh source: " + stream);
            // True means the request is now handled asynchronously by this class.
            return true;
        } catch (Exception exception) {
            Log.w("WiwyCristal", "Unable to start resolver", exception);
            return false;
        }
    }

    /**
     * All three conditions must hold; any reflection failure counts as not current.
     */
    private static boolean current(Object pipe, AtomicInteger ticket,
            int expected, String url) {
        try {
            return ticket.get() == expected
                    && !Boolean.TRUE.equals(field(pipe, "released"))
                    && url.equals(field(pipe, "url"));
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses so inherited private fields are
     * found; the first class that declares the name wins.
     */
    private static Field member(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null;
                type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object field(Object owner, String name) throws Exception {
        return member(owner, name).get(owner);
    }

    private static void set(Object owner, String name, Object value)
            throws Exception {
        member(owner, name).set(owner, value);
    }

    private static Object invoke(Object owner, String name, Class<?>[] types,
            Object... arguments) throws Exception {
        // Unlike member, this searches only the runtime class, so the method must be declared
        // there and not inherited.
        Method method = owner.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(owner, arguments);
    }

    /**
     * Never throws: after logging the original failure, any error while reporting is swallowed.
     */
    private static void report(Object pipe, Exception error) {
        Log.w("WiwyCristal", "Source resolution/preparation failed", error);
        try {
            set(pipe, "resolving", false);
            invoke(pipe, "reportError", new Class<?>[] { Throwable.class },
                    error);
        } catch (Exception ignored) {
        }
    }
}
