/*
 * Supplies a fixed set of extra live channels, identified by a shared code prefix, and works them
 * into a host app's channel lists, logos, icons and video player through reflection. Sports keys
 * (indices 0 to 17) and cinema keys (18 onward) are appended as cloned entries, and the other
 * channel providers are consulted first or placed after them. Entries carry a placeholder URL
 * until playback starts. resolveIfNeeded then maps the key to a catalog ID and resolves a real HLS
 * address on a small background pool, using a catalog cache that is shared and refreshed in the
 * background. The resolved stream is handed back to the player on its main handler, but only if
 * the same request is still current.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not instantiable; all state is static and shared by every caller in the process.
 */
public final class TvlokuraChannels {
    /**
     * Every code this class owns is this prefix followed by one entry of KEYS.
     */
    private static final String PREFIX = "wx-tvlokura-";
    /**
     * Placeholder stream base written into entries; a player URL that starts with it marks a
     * channel that still needs resolving.
     */
    private static final String PLACEHOLDER = "https://tvlokura.invalid/resolve/";
    private static final String CATALOG = "https://catalog.example/api/v1/channels";
    /**
     * KEYS, IDS, NAMES and LOGOS are parallel arrays of 21 entries, and one index ties them
     * together. Indices below 18 are sports and the rest are cinema, so any reordering must keep
     * all four in step and keep the 18 boundary used throughout.
     */
    private static final String[] KEYS = {
        "sky-sports-1", "bicolor", "bicolor-premium", "bicolor-premium-2", "bicolor-premium-3", "bein-sports-xtra-es",
        "espn-latin-america", "espn-alternativa", "espn-2-latin-america", "espn-2", "espn-3", "espn-4", "espn-5",
        "espn-premium", "disney-eventos-espn", "dsports-alternativa", "dsports-2", "dsports", "maxcine",
        "maxcine-2", "maxcine-comedy"
};
    /**
     * Catalog IDs; refreshCatalog keeps only streams whose id matches one of these, and
     * cachedSources is keyed by them.
     */
    private static final String[] IDS = {
        "SkySports1.mx", "BicolorPlus.pe", "BicolorPlusPremium.pe", "BicolorPlusPremium2.pe",
        "BicolorPlusPremium3.pe", "beINSPORTSXTRAenEspanol.us", "ESPNLatinAmerica.us",
        "espn-alternativa", "ESPN2LatinAmerica.us", "espn-2", "espn-3", "espn-4", "espn-5",
        "ESPNPremium.ar", "disney-eventos-espn", "dsports-alternativa", "dsports-2", "dsports",
        "Maxcine.us", "Maxcine2.us", "MaxcineComedy.us"
};
    private static final String[] NAMES = {
        "Sky Sports 1", "Bicolor+", "Bicolor+ Premium", "Bicolor+ Premium 2", "Bicolor+ Premium 3",
        "beIN SPORTS XTRA en Español", "ESPN Colombia", "ESPN", "ESPN 2 Colombia", "ESPN 2",
        "ESPN 3", "ESPN 4", "ESPN 5", "ESPN Premium", "ESPN Disney+ Eventos", "DSports", "DSports 2",
        "DSports+", "Maxcine", "Maxcine 2", "Maxcine Comedy"
};
    private static final String[] LOGOS = {
        "https://i.imgur.com/9onSfMi.png",
        "https://img-evg3.tv360.bitel.com.pe/peru-image/2026/09/24/00/1790182833200/6a8e1eb7f5d6_640_360.png",
        "https://img-evg3.tv360.bitel.com.pe/peru-image/2026/09/24/00/1790183086681/1dff7002a22a_640_360.png",
        "https://img-evg3.tv360.bitel.com.pe/peru-image/2026/09/24/03/1790194132371/1e57475a9a6b_640_360.png",
        "https://img-evg3.tv360.bitel.com.pe/peru-image/2026/09/24/03/1790194198636/d91910da3254_640_360.png",
        "https://i.imgur.com/V562tpO.png",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/b/bf/ESPN2_logo.svg/960px-ESPN2_logo.svg.png",
        "https://nextcloud.media-cloud.cc/apps/files_sharing/publicpreview/7mqf2RGpNx25DMn?file=/&fileId=1093&x=3840&y=2160&a=true&etag=14aa21b44064ac8556eb2ddb7e3790b7",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png",
        "https://televvd.com/wp-content/uploads/2024/03/TODOS_2024_ESPN-3-1024x357.png",
        "https://deporflix.pe/favicon.ico",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/a/a1/ESPN_Premium_logo.svg/960px-ESPN_Premium_logo.svg.png",
        "https://deporflix.pe/wp-content/uploads/2024/04/DISNEY-EVENTOS-200x300.jpg",
        "https://nextcloud.media-cloud.cc/apps/files_sharing/publicpreview/WeWfJPjX4YoeEsN?file=/&fileId=1164&x=3840&y=2160&a=true&etag=4f2b41ae5656a605deccc5b8a88242e3",
        "https://nextcloud.media-cloud.cc/apps/files_sharing/publicpreview/j6SbKyrMc8xEiFC?file=/&fileId=1184&x=3840&y=2160&a=true&etag=112bdfe5d8a28912f247242ac823bf38",
        "https://nextcloud.media-cloud.cc/apps/files_sharing/publicpreview/bqoA83MPELMNDXr?file=/&fileId=1154&x=3840&y=2160&a=true&etag=bd637b830a609ad1b2e828b4d42fd05e",
        "https://gia.tv/streams/pptv/208138.png",
        "https://gia.tv/streams/pptv/209163.png",
        "https://gia.tv/streams/pptv/208730.png"
};

    /**
     * Two daemon threads shared by background catalog warmups and playback resolutions, so a slow
     * catalog request can delay a resolution queued behind it.
     */
    private static final ExecutorService RESOLVER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "WiwyTvlokuraSource");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Decoded asset icons keyed by asset path, kept for the life of the process with no eviction.
     */
    private static final Map<String, Bitmap> ICON_CACHE =
        Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Cinema entries (key index 18 or higher) keyed by code. appendRange fills it and appendCinema
     * reads it, so cinema rows appear only after some appendRange call has produced them.
     */
    private static final Map<String, Object> CINEMA_CHANNELS = new ConcurrentHashMap<>();
    private static final Object CATALOG_LOCK = new Object();
    /**
     * Catalog ID to stream URL. It is replaced as a whole unmodifiable map and never mutated, so
     * readers can use it without locking.
     */
    private static volatile Map<String, String> cachedSources = Collections.emptyMap();
    /**
     * Elapsed-realtime milliseconds of the last successful refresh; zero until the first one.
     */
    private static volatile long catalogLoadedAt;
    /**
     * True while a warmup is posted or running, so only one is pending at a time.
     */
    private static final AtomicBoolean warming = new AtomicBoolean();

    private TvlokuraChannels() {}

    /**
     * The context is only null-checked; the first warmup runs 2 seconds after this call.
     */
    public static void prewarmAfterStartup(Context context) {
        if (context == null) {
            return;
        }
        scheduleCatalogWarmup(2000L);
    }

    private static void warmCatalog() {
        scheduleCatalogWarmup(5000L);
    }

    /**
     * Skips scheduling when the cache is non-empty and under 30 seconds old. Otherwise it waits on
     * the main looper and then hands the network work to RESOLVER, so the request never runs on
     * the main thread.
     */
    private static void scheduleCatalogWarmup(long delayMillis) {
        if (SystemClock.elapsedRealtime() - catalogLoadedAt < 30000L && !cachedSources.isEmpty()) {
            return;
        }
        // compareAndSet lets only one caller schedule; the flag is cleared in the finally block
        // once the refresh ends, whether it succeeded or failed.
        if (!warming.compareAndSet(false, true)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                RESOLVER.submit(() -> {
                    try {
                        refreshCatalog();
                    } catch (Exception ignored) {
                        Log.w("WiwyTvlokura", "Background catalog refresh unavailable");
                    } finally {
                        warming.set(false);
                    }
                });
        }, delayMillis);
    }

    /**
     * The other providers are checked first, so this also returns true for their codes. That wider
     * answer affects appendRange's numbering and urlForCode.
     */
    public static boolean owned(String code) {
        if (LtscoresTvChannels.owned(code)) {
            return true;
        }
        if (AstraTvChannels.owned(code)) {
            return true;
        }
        if (code == null || !code.startsWith(PREFIX)) {
            return false;
        }
        String key = code.substring(PREFIX.length());
        for (String candidate : KEYS) {
            if (candidate.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sports means an own key index from 0 to 17, plus any code claimed by the other providers'
     * sports checks.
     */
    public static boolean sportsOwned(String code) {
        if (LtscoresTvChannels.sportsOwned(code)) {
            return true;
        }
        if (AstraTvChannels.owned(code)) {
            return true;
        }
        int index = indexForCode(code);
        return index >= 0 && index < 18;
    }

    /**
     * Order matters: own sports rows are added and reordered first, then the other providers' rows
     * are appended and moved behind them, with the Ltscores rows ending up last.
     */
    public static void appendSports(List<Object> entries) throws ReflectiveOperationException {
        appendRange(entries, 0, 18);
        orderSportsEntries(entries);
        AstraTvChannels.append(entries);
        AstraTvChannels.moveToEnd(entries);
        LtscoresTvChannels.appendSports(entries);
        LtscoresTvChannels.moveToEnd(entries);
    }

    /**
     * Walks backwards so removals don't shift entries not yet visited. Own cinema rows and the
     * other providers' rows are dropped, then the cached cinema rows are re-added in KEYS order. A
     * key with no cached entry is skipped.
     */
    public static void appendCinema(List<Object> entries) throws ReflectiveOperationException {
        if (entries == null) {
            return;
        }
        for (int index = entries.size() - 1; index >= 0; index--) {
            String code = ExtraTvChannels.string(entries.get(index), "getChannelCode");
            if (indexForCode(code) >= 18 || AstraTvChannels.owned(code) || LtscoresTvChannels.owned(code)) {
                entries.remove(index);
            }
        }
        for (int index = 18; index < KEYS.length; index++) {
            Object entry = CINEMA_CHANNELS.get(PREFIX + KEYS[index]);
            if (entry != null) {
                entries.add(entry);
            }
        }
    }

    /**
     * The CINEMA set is read reflectively on each call; a reflection failure, including one from
     * appendCinema, is logged and leaves the list as it was before that step.
     */
    public static void appendCinemaForCategory(int category, List<Object> entries) {
        if (entries == null) {
            return;
        }
        try {
            Class<?> categories = Class.forName("app.elvolia.JrFlixCinemaCategory");
            Field field = categories.getDeclaredField("CINEMA");
            field.setAccessible(true);
            if (((Set<?>) field.get(null)).contains(Integer.valueOf(category))) {
                appendCinema(entries);
            }
        } catch (ReflectiveOperationException error) {
            Log.w("WiwyTvlokura", "Unable to add cinema channels", error);
        }
    }

    /**
     * Applies only to placeholder URLs. It rebuilds the player's track-selector parameters with a
     * 1920 by 1080 maximum video size and sets them back. Any failure is logged, never thrown.
     */
    public static void configureVideoForChannel(Object player) {
        try {
            String url = (String) field(player, "url");
            if (url == null || !url.startsWith(PLACEHOLDER)) {
                return;
            }
            // The key with the .m3u8 suffix removed is used only in the log message.
            String key = url.substring(PLACEHOLDER.length());
            if (key.endsWith(".m3u8")) {
                key = key.substring(0, key.length() - ".m3u8".length());
            }
            Object selector = field(player, "primeTrackSelector");
            if (selector == null) {
                return;
            }
            Object parameters = selector.getClass().getMethod("buildUponParameters").invoke(selector);
            parameters.getClass()
                    .getMethod("setMaxVideoSize", int.class, int.class)
                    .invoke(parameters, 1920, 1080);
            selector.getClass().getMethod("setParameters", parameters.getClass()).invoke(selector, parameters);
            Log.i("WiwyTvlokura", "Video limit for " + key + ": 1080p");
        } catch (Exception error) {
            Log.w("WiwyTvlokura", "Unable to configure TV LOKURA video limit", error);
        }
    }

    /**
     * The other providers get the first chance. For an own code, this sets the logo URL and
     * replaces the poster list with a single poster built from the NAMES, IDS and LOGOS entries at
     * that index.
     */
    public static boolean restoreLogo(Object model) {
        if (AstraTvChannels.restoreLogo(model)) {
            return true;
        }
        if (LtscoresTvChannels.restoreLogo(model)) {
            return true;
        }
        try {
            String code = (String) model.getClass().getMethod("getChannelCode").invoke(model);
            int index = indexForCode(code);
            if (index < 0) {
                return false;
            }
            model.getClass().getMethod("setShowIconUrl", String.class).invoke(model, LOGOS[index]);
            // Loaded through the model's own class loader without initializing it, so the poster
            // type matches the one the model expects.
            Class<?> posterClass = Class.forName("com.request.result.PosterList", false, model.getClass().getClassLoader());
            Object poster = posterClass
                    .getConstructor(String.class, String.class, String.class, String.class, String.class)
                    .newInstance(NAMES[index], IDS[index], "icon", LOGOS[index], "");
            model.getClass().getMethod("setPosterList", List.class)
                    .invoke(model, Collections.singletonList(poster));
            return true;
        } catch (Exception error) {
            Log.w("WiwyTvlokura", "Unable to restore channel logo", error);
            return false;
        }
    }

    /**
     * Icons come from bundled assets named after the key. Any failure, including a missing asset,
     * returns false so the caller can fall back to its own loading.
     */
    public static boolean applyBundledIcon(Object model, ImageView view, Context context) {
        if (AstraTvChannels.applyBundledIcon(model, view, context)) {
            return true;
        }
        if (LtscoresTvChannels.applyIcon(model, view, context)) {
            return true;
        }
        try {
            String code = (String) model.getClass().getMethod("getChannelCode").invoke(model);
            int index = indexForCode(code);
            if (index < 0) {
                return false;
            }
            String path = "extra_channel_icons/tvlokura_" + KEYS[index] + ".png";
            Bitmap bitmap = ICON_CACHE.get(path);
            if (bitmap == null) {
                try (InputStream input = context.getAssets().open(path)) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
                // A failed decode is not cached, so the next call tries the asset again.
                if (bitmap == null) {
                    return false;
                }
                ICON_CACHE.put(path, bitmap);
            }
            // Only a view whose resource entry name is mIvChannelIcon is switched to FIT_CENTER. A
            // view without a resource id throws here, and that exception is ignored.
            try {
                if ("mIvChannelIcon".equals(view.getResources().getResourceEntryName(view.getId()))) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } catch (Exception ignored) {
            }
            view.setImageBitmap(bitmap);
            return true;
        } catch (Exception error) {
            Log.w("WiwyTvlokura", "Unable to load bundled TV LOKURA icon", error);
            return false;
        }
    }

    /**
     * Returns the smallest sub-bitmap that contains every pixel with non-zero alpha (the top 8
     * bits of the ARGB value). For example, opaque pixels spanning x 2 to 7 and y 3 to 8 give a 6
     * by 6 crop at (2,3).
     */
    private static Bitmap cropTransparentBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((bitmap.getPixel(x, y) >>> 24) == 0) {
                    continue;
                }
                if (x < left) {
                    left = x;
                }
                if (x > right) {
                    right = x;
                }
                if (y < top) {
                    top = y;
                }
                if (y > bottom) {
                    bottom = y;
                }
            }
        }
        // right < left means no visible pixel was found; a box that covers the whole image needs
        // no copy. In both cases the original bitmap is returned.
        if (right < left || bottom < top || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Returns the shared array index for an own code, or -1 for null, for codes without the
     * prefix, and for unknown keys.
     */
    private static int indexForCode(String code) {
        if (code == null || !code.startsWith(PREFIX)) {
            return -1;
        }
        String key = code.substring(PREFIX.length());
        for (int index = 0; index < KEYS.length; index++) {
            if (KEYS[index].equals(key)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Precedence is the Ltscores URL, then the Astra URL, then the placeholder. An own code gives
     * PLACEHOLDER + key + ".m3u8", which resolveIfNeeded later takes apart again.
     */
    public static String urlForCode(String code) {
        String ltscoresUrl = LtscoresTvChannels.urlForCode(code);
        if (ltscoresUrl != null) {
            return ltscoresUrl;
        }
        if (AstraTvChannels.owned(code)) {
            return AstraTvChannels.urlForCode(code);
        }
        return owned(code) ? PLACEHOLDER + code.substring(PREFIX.length()) + ".m3u8" : null;
    }

    /**
     * Same sequence as appendSports but covering all 21 keys, cinema included.
     */
    public static void append(List<Object> list) throws ReflectiveOperationException {
        appendRange(list, 0, KEYS.length);
        orderSportsEntries(list);
        AstraTvChannels.append(list);
        AstraTvChannels.moveToEnd(list);
        LtscoresTvChannels.append(list);
        LtscoresTvChannels.moveToEnd(list);
    }

    /**
     * Pulls the twelve listed codes (key indices 6 to 17) out of the list and re-appends them at
     * the end in this fixed order. If a code appears more than once, every copy is removed and
     * only the one nearest the front is put back.
     */
    private static void orderSportsEntries(List<Object> entries) throws ReflectiveOperationException {
        if (entries == null) {
            return;
        }
        String[] sportCodes = {
            PREFIX + "espn-latin-america", PREFIX + "espn-alternativa", PREFIX + "espn-2-latin-america",
            PREFIX + "espn-2", PREFIX + "espn-3", PREFIX + "espn-4", PREFIX + "espn-5",
            PREFIX + "espn-premium", PREFIX + "disney-eventos-espn", PREFIX + "dsports-alternativa",
            PREFIX + "dsports-2", PREFIX + "dsports"
        };
        Map<String, Object> sportEntries = new HashMap<>();
        for (int index = entries.size() - 1; index >= 0; index--) {
            Object entry = entries.get(index);
            String code = ExtraTvChannels.string(entry, "getChannelCode");
            for (String sportCode : sportCodes) {
                if (sportCode.equals(code)) {
                    sportEntries.put(sportCode, entry);
                    entries.remove(index);
                    break;
                }
            }
        }
        for (String sportCode : sportCodes) {
            Object entry = sportEntries.get(sportCode);
            if (entry != null) {
                entries.add(entry);
            }
        }
    }

    /**
     * Clones new rows from the first entry that has a non-empty live address list. If no entry has
     * one, nothing is added and no warmup is scheduled.
     */
    private static void appendRange(List<Object> list, int start, int end)
            throws ReflectiveOperationException {
        if (list == null) {
            return;
        }
        Map<String, Object> existing = new HashMap<>();
        Object liveTemplate = null;
        Object liveUrl = null;
        int maxNumber = 0;
        for (Object entry : list) {
            String code = ExtraTvChannels.string(entry, "getChannelCode");
            // When codes repeat, the later entry wins here.
            existing.put(code, entry);
            if (!owned(code)) {
                // Numbers held by owned codes, this class's or the other providers', are ignored.
                // New rows therefore continue after the highest number among the rest: with a
                // maximum of 120, indices 0 to 17 get 121 to 138.
                maxNumber = Math.max(maxNumber, ((Number) ExtraTvChannels.call(entry, "getChannelNumber")).intValue());
            }
            Object urls = ExtraTvChannels.call(entry, "getLiveAddressList");
            if (liveTemplate == null && urls instanceof List) {
                List<?> values = (List<?>) urls;
                if (!values.isEmpty()) {
                    liveTemplate = entry;
                    liveUrl = values.get(0);
                }
            }
        }
        if (liveTemplate == null) {
            return;
        }
        int number = maxNumber;
        for (int index = start; index < end; index++) {
            String code = PREFIX + KEYS[index];
            String name = NAMES[index];
            number++;
            ExtraTvChannels.putChannel(
                    list,
                    existing,
                    liveTemplate,
                    liveUrl,
                    code,
                    name,
                    number,
                    urlForCode(code),
                    LOGOS[index]);
        }
        // Scans the whole list, so cinema rows already present are cached even when this call's
        // range covers only sports.
        for (Object entry : list) {
            String code = ExtraTvChannels.string(entry, "getChannelCode");
            if (indexForCode(code) >= 18) {
                CINEMA_CHANNELS.put(code, entry);
            }
        }
        // Logs the full key count whatever range was added.
        Log.i("WiwyTvlokura", "TV LOKURA catalog entries ready: " + KEYS.length);
        warmCatalog();
    }

    /**
     * A true result means the request was taken over and will finish asynchronously. False leaves
     * the URL to the caller.
     */
    public static boolean resolveIfNeeded(Object player) {
        if (LtscoresTvChannels.resolveIfNeeded(player)) {
            return true;
        }
        try {
            String url = (String) field(player, "url");
            if (url == null || !url.startsWith(PLACEHOLDER)) {
                return false;
            }
            String key = url.substring(PLACEHOLDER.length());
            if (key.endsWith(".m3u8")) {
                key = key.substring(0, key.length() - ".m3u8".length());
            }
            if (AstraTvChannels.ownedKey(key)) {
                return AstraTvChannels.resolveIfNeeded(player);
            }
            String id = idForKey(key);
            if (id == null) {
                return false;
            }
            // The ticket generation, URL, handler and a string copy of the headers are captured
            // now. The background result is then checked against them, and later header changes
            // don't reach this request.
            AtomicInteger ticket = (AtomicInteger) field(player, "requestTicket");
            int generation = ticket.get();
            Handler main = (Handler) field(player, "main");
            Map<?, ?> headers = (Map<?, ?>) field(player, "headers");
            Map<String, String> startHeaders = new HashMap<>();
            if (headers != null) {
                for (Map.Entry<?, ?> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        startHeaders.put(header.getKey().toString(), header.getValue().toString());
                    }
                }
            }
            // resolving is cleared after a successful prepare or in report. A result dropped as
            // stale by isCurrent leaves it as it is.
            setField(player, "resolving", true);
            Future<?> resolution = RESOLVER.submit(() -> {
                try {
                    String hlsUrl = resolve(id);
                    // Work on the player runs on its main handler. isCurrent drops the result if
                    // the player was released, a newer request bumped the ticket, or the URL
                    // changed.
                    main.post(() -> {
                        if (!isCurrent(player, ticket, generation, url)) {
                            return;
                        }
                        try {
                            Method prepare = player.getClass()
                                    .getDeclaredMethod("prepareHls", String.class, Map.class);
                            prepare.setAccessible(true);
                            // The old output is reset before prepareHls so the new stream starts
                            // from a stopped, cleared player.
                            resetOutputForNewStream(player);
                            prepare.invoke(player, hlsUrl, startHeaders);
                            setField(player, "resolving", false);
                        } catch (Exception error) {
                            report(player, unwrap(error));
                        }
                    });
                } catch (Exception error) {
                    main.post(() -> {
                        if (isCurrent(player, ticket, generation, url)) {
                            report(player, error);
                        }
                    });
                }
            });
            // The Future is stored on the player, presumably so the player can cancel it; the
            // shown code never cancels it.
            setField(player, "resolution", resolution);
            Log.i("WiwyTvlokura", "Resolving TV LOKURA channel " + id);
            return true;
        } catch (Exception error) {
            Log.w("WiwyTvlokura", "Unable to start TV LOKURA resolution", error);
            return false;
        }
    }

    /**
     * Pauses, stops and clears media items, in that order, then rebinds the stored surface only if
     * it is still valid. An invalid surface is logged and not rebound.
     */
    private static void resetOutputForNewStream(Object player) throws Exception {
        invokePlayer(player, "setPlayWhenReady", new Class<?>[] {boolean.class}, false);
        invokePlayer(player, "stop", new Class<?>[0]);
        invokePlayer(player, "clearMediaItems", new Class<?>[0]);
        Object surface = field(player, "surface");
        if (surface instanceof Surface && ((Surface) surface).isValid()) {
            invokePlayer(player, "setVideoSurface", new Class<?>[] {Surface.class}, surface);
            Log.i("WiwyTvlokura", "Rebound current video surface before HLS prepare");
        } else {
            Log.w("WiwyTvlokura", "No valid output surface before HLS prepare");
        }
    }

    /**
     * Every player call goes through the player's private call(String, Class[], Object[]) method.
     */
    private static Object invokePlayer(
            Object player, String name, Class<?>[] types, Object... args) throws Exception {
        Method call = player.getClass().getDeclaredMethod("call", String.class, Class[].class, Object[].class);
        call.setAccessible(true);
        return call.invoke(player, name, types, args);
    }

    /**
     * The argument is a catalog ID. A hit under 60 seconds old is returned at once and a
     * background warmup is requested; warmCatalog itself does nothing while the cache is under 30
     * seconds old. Older or missing entries force a synchronous refresh, and an ID still absent
     * afterwards throws.
     */
    private static String resolve(String key) throws Exception {
        long started = SystemClock.elapsedRealtime();
        String cachedUrl = cachedSources.get(key);
        if (cachedUrl != null && started - catalogLoadedAt < 60000L) {
            Log.i("WiwyTvlokura", "Catalog cache hit: " + key);
            warmCatalog();
            return cachedUrl;
        }
        refreshCatalog();
        String refreshedUrl = cachedSources.get(key);
        if (refreshedUrl == null) {
            throw new IOException("TV LOKURA channel ID not found: " + key);
        }
        Log.i("WiwyTvlokura", "Catalog resolution ms=" + (SystemClock.elapsedRealtime() - started));
        return refreshedUrl;
    }

    /**
     * The age check is repeated under the lock, so callers that queued behind a successful refresh
     * return without a second request.
     */
    private static void refreshCatalog() throws Exception {
        synchronized (CATALOG_LOCK) {
            if (!cachedSources.isEmpty() && SystemClock.elapsedRealtime() - catalogLoadedAt < 30000L) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(CATALOG).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            try {
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("TV LOKURA catalog HTTP " + status);
                }
                StringBuilder payload = new StringBuilder();
                try (InputStream input = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(
                             new InputStreamReader(input, StandardCharsets.UTF_8))) {
                    char[] buffer = new char[8192];
                    int read;
                    while ((read = reader.read(buffer)) != -1) {
                        // The cap counts decoded characters: 8 * 1024 * 1024 = 8,388,608.
                        if (payload.length() + read > 8 * 1024 * 1024) {
                            throw new IOException("TV LOKURA catalog response too large");
                        }
                        payload.append(buffer, 0, read);
                    }
                }
                // The expected shape is an object whose channels array holds objects with an id
                // and a streams array. Only the first stream is used, it is trimmed, and it must
                // be http or https.
                JSONArray channels = new JSONObject(payload.toString()).optJSONArray("channels");
                if (channels == null) {
                    throw new IOException("TV LOKURA catalog has no channels array");
                }
                Map<String, String> next = new HashMap<>();
                for (int index = 0; index < channels.length(); index++) {
                    JSONObject channel = channels.optJSONObject(index);
                    if (channel == null) {
                        continue;
                    }
                    String id = channel.optString("id", "");
                    boolean wanted = false;
                    for (String candidate : IDS) {
                        if (candidate.equals(id)) {
                            wanted = true;
                            break;
                        }
                    }
                    if (!wanted) {
                        continue;
                    }
                    JSONArray streams = channel.optJSONArray("streams");
                    if (streams != null && streams.length() != 0) {
                        String stream = streams.optString(0, "").trim();
                        if (stream.startsWith("https://") || stream.startsWith("http://")) {
                            // Duplicate ids in the catalog overwrite earlier ones, so the last
                            // matching channel wins.
                            next.put(id, stream);
                        }
                    }
                }
                // An empty result throws before publishing, so the previous cache and its
                // timestamp stay in place.
                if (next.isEmpty()) {
                    throw new IOException("TV LOKURA catalog has no requested channels");
                }
                // The map is published before the timestamp.
                cachedSources = Collections.unmodifiableMap(next);
                catalogLoadedAt = SystemClock.elapsedRealtime();
                Log.i("WiwyTvlokura", "Background catalog ready: " + next.size());
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Maps a key to its catalog ID through the shared index; unknown keys give null.
     */
    private static String idForKey(String key) {
        for (int index = 0; index < KEYS.length; index++) {
            if (KEYS[index].equals(key)) {
                return IDS[index];
            }
        }
        return null;
    }

    /**
     * Any reflection failure counts as not current, so the result is dropped.
     */
    private static boolean isCurrent(
            Object player, AtomicInteger ticket, int generation, String url) {
        try {
            return !(Boolean) field(player, "released")
                && ticket.get() == generation
                && url.equals(field(player, "url"));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * resolving is cleared before the player's reportError is called. If reportError can't be
     * reached, the error is only logged.
     */
    private static void report(Object player, Throwable error) {
        try {
            setField(player, "resolving", false);
            Method report = player.getClass().getDeclaredMethod("reportError", Throwable.class);
            report.setAccessible(true);
            report.invoke(player, error);
        } catch (Exception ignored) {
            Log.w("WiwyTvlokura", "TV LOKURA playback resolution failed", error);
        }
    }

    /**
     * Reflective calls wrap the real exception, so the cause is reported when there is one.
     */
    private static Throwable unwrap(Exception error) {
        if (error instanceof InvocationTargetException) {
            Throwable cause = ((InvocationTargetException) error).getCause();
            return cause == null ? error : cause;
        }
        return error;
    }

    /**
     * getDeclaredField searches only the runtime class itself, so these fields must be declared
     * there and not in a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
