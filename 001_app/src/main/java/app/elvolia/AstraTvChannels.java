/*
 * Adds a fixed set of 21 extra TV channels to a host channel list and resolves their playback
 * streams when they are played. Host channel rows and player objects are reached only by
 * reflection on named methods and fields. append and moveToEnd give these channels codes with the
 * wx-astra- prefix, numbers after the host's highest, bundled logos and a placeholder URL. When a
 * player holds that URL, resolveIfNeeded looks the channel up in a catalogue cached for two
 * minutes, using a background pool. It then opens an embed WebView on the player's handler, and
 * the embed's callback passes the final stream and headers to the player's prepareHls. A ticket
 * and URL check discards results from requests that have been replaced.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class AstraTvChannels {

    /**
     * JSON catalogue endpoint read by fetchChannels; its response must be a JSON array of channel
     * objects keyed by an "id" field.
     */
    private static final String CATALOG =
            "https://hinchagram.xyz/api/api_tv.php?pais=Deportes";

    /**
     * Prefix of the channel codes these rows carry in the host list; owned, indexForCode and
     * retired all strip it before comparing the remaining id.
     */
    private static final String PREFIX = "wx-astra-";
    /**
     * Prefix of the resolver key embedded in a placeholder URL, for example "astra-126"; ownedKey
     * strips it and checks the rest against IDS.
     */
    private static final String PLAYER_KEY_PREFIX = "astra-";
    /**
     * Base of the non-resolvable URL stored on each added channel: urlForCode turns code
     * "wx-astra-126" into this base followed by "astra-126.m3u8", and resolveIfNeeded reverses
     * that to find the id.
     */
    private static final String PLACEHOLDER =
            "https://tvlokura.invalid/resolve/";

    /**
     * Sent as the User-Agent on the catalogue request and copied into every stream Source's
     * headers.
     */
    private static final String USER_AGENT = "Astroman";
    /**
     * Catalogue lifetime of 120000 ms; channel, fetchChannels and schedulePrewarm all compare the
     * time since CHANNELS_FETCHED_AT against it.
     */
    private static final long CHANNELS_CACHE_MS = 2 * 60 * 1000L;

    /**
     * IDS, NAMES and LOGOS are parallel arrays read by the same index (IDS[0] pairs with NAMES[0]
     * and LOGOS[0]), so all three must keep the same length and order when entries are added or
     * removed.
     */
    private static final String[] IDS = {
            "126", "127", "128", "129", "130", "131", "132",
            "134", "135", "136", "138", "139", "140", "141",
            "142", "143", "144", "145", "146", "147", "149"
    };

    private static final String[] NAMES = {
            "ESPN New", "ESPN 2 New", "ESPN 3 New", "ESPN 4 New",
            "ESPN 5 New", "ESPN 6 New", "ESPN 7 New", "Winsports New",
            "Fox Sports 1 New", "Fox Sports 2 Argentina New", "DSports New",
            "DSports 2 New", "DSports+ New", "TNT Sports Chile New",
            "TNT Sports Argentina New", "ESPN Premium Argentina New",
            "Liga 1 MAX New", "ESPN Deportes USA New", "TUDN USA New",
            "Premiere 1 BR New", "TUDN MX New"
    };

    private static final String[] LOGOS = {
            "astra_126.png", "astra_127.png", "astra_128.png",
            "astra_129.jpg", "astra_130.png", "astra_131.png",
            "astra_132.png", "astra_134.jpg", "astra_135.png",
            "astra_136.png", "astra_138.jpg", "astra_139.png",
            "astra_140.jpg", "astra_141.png", "astra_142.png",
            "astra_143.jpg", "astra_144.png", "astra_145.jpg",
            "astra_146.png", "astra_147.png", "astra_149.png"
    };

    /**
     * Decoded logo bitmaps keyed by asset path; entries are added by applyBundledIcon and never
     * removed, so at most one bitmap per logo file is held.
     */
    private static final Map<String, Bitmap> ICON_CACHE =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * Main-thread handler used only to delay the prewarm task before it is handed to the pool.
     */
    private static final Handler MAIN =
            new Handler(Looper.getMainLooper());

    /**
     * True from the moment a prewarm is scheduled until its task finishes, so repeated
     * schedulePrewarm calls in that window add no second task.
     */
    private static final AtomicBoolean PREWARM_SCHEDULED =
            new AtomicBoolean();

    /* Channel ids that are removed from the list when present. */
    private static final String[] RETIRED_IDS = {
            "133", "137", "148"
    };

    /**
     * Snapshot of the catalogue filtered to IDS; fetchChannels replaces the whole unmodifiable
     * map, and readers copy the volatile reference once before use.
     */
    private static volatile Map<String, JSONObject> CHANNELS =
            Collections.emptyMap();

    /**
     * Zero until the first successful fetch, so any age comparison treats the cache as stale at
     * startup.
     */
    private static volatile long CHANNELS_FETCHED_AT;

    /**
     * Two daemon threads shared by prewarming and channel resolution, so at most two catalogue
     * lookups run at once and the pool does not keep the process alive.
     */
    private static final ExecutorService RESOLVER =
            Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "WiwyAstraChannels");
                thread.setDaemon(true);
                return thread;
            });

    private AstraTvChannels() {
    }

    /* ── Owned-code queries ────────────────────────────────────────── */

    static boolean owned(String code) {
        // True only for codes of the form PREFIX plus one of IDS; retired ids and any other suffix
        // return false, as does null.
        if (code == null || !code.startsWith(PREFIX)) return false;
        String id = code.substring(PREFIX.length());

        for (String item : IDS) {
            if (item.equals(id)) return true;
        }
        return false;
    }

    /**
     * Same membership test as owned, but for resolver keys taken from a placeholder URL, which
     * carry PLAYER_KEY_PREFIX instead of PREFIX.
     */
    static boolean ownedKey(String key) {
        if (key == null || !key.startsWith(PLAYER_KEY_PREFIX)) return false;
        String id = key.substring(PLAYER_KEY_PREFIX.length());

        for (String item : IDS) {
            if (item.equals(id)) return true;
        }
        return false;
    }

    /**
     * Called when the player reports an error: for a placeholder URL of an owned channel it bumps
     * the player's espnRefreshes counter and starts a new resolution, allowing up to three retries
     * per counter value; any reflection failure returns false so the host's own handling
     * continues.
     */
    static boolean recoverAstraOnError(Object player) {
        try {
            String url = (String) field(player, "url");
            if (url == null
                    || !url.startsWith(PLACEHOLDER)) {
                return false;
            }

            // Strips the placeholder base and the optional ".m3u8" suffix, leaving a key such as
            // "astra-126".
            String resolverKey =
                    url.substring(PLACEHOLDER.length());

            if (resolverKey.endsWith(".m3u8")) {
                resolverKey = resolverKey.substring(
                        0,
                        resolverKey.length() - ".m3u8".length()
                );
            }

            // The flag is cleared before the attempt count is checked, so it is false on this path
            // even when no retry follows.
            if (!ownedKey(resolverKey)) return false;

            set(player, "espnChannel", false);

            // The counter is a host field read as a Number; with value 3 the method returns false
            // and no new resolution starts.
            int refreshAttempts =
                    ((Number) field(
                            player,
                            "espnRefreshes"
                    )).intValue();

            if (refreshAttempts >= 3) return false;

            // resolving is reset so that resolveIfNeeded can start a new request without the
            // previous one still appearing active.
            refreshAttempts++;
            set(
                    player,
                    "espnRefreshes",
                    refreshAttempts
            );
            set(player, "resolving", false);

            Log.i(
                    "WiwyAstra",
                    "Retrying same Astra channel "
                            + resolverKey
                            + " attempt "
                            + refreshAttempts
                            + "/3"
            );

            // Returns resolveIfNeeded's answer, which is true once the background lookup has been
            // submitted.
            return resolveIfNeeded(player);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null for any code owned rejects; otherwise builds the placeholder URL that
     * resolveIfNeeded and recoverAstraOnError later recognise.
     */
    static String urlForCode(String code) {
        if (!owned(code)) return null;

        String id = code.substring(PREFIX.length());

        return PLACEHOLDER
                + PLAYER_KEY_PREFIX
                + id
                + ".m3u8";
    }

    /* ── Add the Astra channels after the existing list ───────────── */

    static void append(List<Object> prepared)
            throws ReflectiveOperationException {
        // Retired rows are removed first so they neither count toward the highest number nor serve
        // as a template.
        if (prepared == null) return;
        removeRetired(prepared);

        // Maps every existing code, owned ones included, to its row; it is handed to putChannel
        // along with the new rows.
        Map<String, Object> existing = new HashMap<>();
        // One-element arrays hold the running highest number and the chosen template row and
        // address across the loop.
        int[] maxNumber = {0};
        Object[] template = {null};
        Object[] addressTemplate = {null};

        for (Object row : prepared) {
            String code =
                    ExtraTvChannels.string(
                            row,
                            "getChannelCode"
                    );

            existing.put(code, row);
            // Only host rows count toward the highest number, so channels added on an earlier call
            // do not push later numbers further up.
            if (!owned(code)) {
                Number number =
                        (Number) ExtraTvChannels.call(
                                row,
                                "getChannelNumber"
                        );
                maxNumber[0] = Math.max(
                        maxNumber[0],
                        number.intValue()
                );
            }

            Object addresses =
                    ExtraTvChannels.call(
                            row,
                            "getLiveAddressList"
                    );

            // The first row whose address list is non-empty becomes the template, and its first
            // address is kept as the address template; later rows only update codes and numbers.
            if (template[0] != null
                    || !(addresses instanceof List)) {
                continue;
            }

            List<?> values = (List<?>) addresses;
            if (!values.isEmpty()) {
                template[0] = row;
                addressTemplate[0] = values.get(0);
            }
        }

        // Without any row that has a live address there is nothing to copy, so no channels are
        // added.
        if (template[0] == null) return;

        for (int index = 0; index < IDS.length; index++) {
            String code =
                    PREFIX + IDS[index];
            String name =
                    NAMES[index];

            // Numbers continue after the host's highest: if that is 40, the 21 channels receive 41
            // through 61 in IDS order.
            int number =
                    ++maxNumber[0];

            // Passes the row and address templates, the new code, name and number, the placeholder
            // URL and the bundled logo as a file asset URL.
            ExtraTvChannels.putChannel(
                    prepared,
                    existing,
                    template[0],
                    addressTemplate[0],
                    code,
                    name,
                    number,
                    urlForCode(code),
                    "file:///android_asset/extra_channel_icons/"
                            + LOGOS[index]
            );
        }

        // moveToEnd then places the channels after every host row and numbers them again from the
        // host maximum.
        moveToEnd(prepared);

        Log.i(
                "WiwyAstra",
                "Astra TV/Deportes channels ready: "
                        + IDS.length
        );
    }

    /**
     * Removes retired rows, takes every owned row out of the list and appends them again at the
     * end. Each appended row keeps its bundled name and gets a number continuing from the highest
     * host number. Reflection failures from the code getter are rethrown unchanged through
     * sneakyThrow.
     */
    @SuppressWarnings("unchecked")
    static void moveToEnd(List<?> hostChannels) {
        List<Object> channels = (List<Object>) hostChannels;
        if (channels == null) return;

        try {
            removeRetired(channels);

            Map<String, Object> rows = new
                    LinkedHashMap<>();
            int maximumNumber = 0;

            for (Object row : channels) {
                String code = ExtraTvChannels.string(
                        row,
                        "getChannelCode"
                );

                // Only the first row seen for each owned code is kept, in list order; later
                // duplicates are dropped when the owned rows are removed below.
                if (owned(code)
                        && !rows.containsKey(code)) {
                    rows.put(code, row);
                } else if (!owned(code)) {
                    // A host row whose number cannot be read or cast is skipped rather than
                    // failing the whole pass.
                    try {
                        Number value =
                                (Number) ExtraTvChannels.call(
                                        row,
                                        "getChannelNumber"
                                );
                        maximumNumber = Math.max(
                                maximumNumber,
                                value.intValue()
                        );
                    } catch (Exception ignored) {
                    }
                }
            }

            // Removing from the end keeps the indices not yet visited valid.
            for (int index = channels.size() - 1;
                 index >= 0; index--) {
                String code = ExtraTvChannels.string(
                        channels.get(index),
                        "getChannelCode"
                );

                if (owned(code)) {
                    channels.remove(index);
                }
            }

            // Numbering restarts from the host maximum: with hosts up to 40 and two kept owned
            // rows, they become 41 and 42.
            int visibleNumber = maximumNumber;

            for (Map.Entry<String, Object> entry : rows.entrySet()) {
                int owned = indexForCode(entry.getKey());
                Object row = entry.getValue();

                // All three name setters receive the bundled name, so any name copied from the
                // template row is replaced.
                if (owned >= 0) {
                    setString(
                            row,
                            "setName",
                            NAMES[owned]
                    );

                    setString(
                            row,
                            "setAlias",
                            NAMES[owned]
                    );

                    setString(
                            row,
                            "setShowChannelName",
                            NAMES[owned]
                    );
                }

                setNumber(
                        row,
                        "setChannelNumber",
                        ++visibleNumber
                );

                // The fixed channel number is the same value as text, for example "41".
                setString(
                        row,
                        "setFixedChannelNumber",
                        Integer.toString(
                                visibleNumber
                        )
                );
            }

            // Rows are appended in the order they were first found in the list, not in IDS order.
            channels.addAll(rows.values());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Invokes a public one-String-argument setter; a missing method or a failing call is ignored,
     * so rows lacking a setter keep their old value.
     */
    private static void setString(
            Object row,
            String method,
            String value
    ) {
        try {
            row.getClass()
                    .getMethod(method, String.class)
                    .invoke(row, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as setString for a setter taking a primitive int; any failure is ignored.
     */
    private static void setNumber(
            Object row,
            String method,
            int value
    ) {
        try {
            row.getClass()
                    .getMethod(method, int.class)
                    .invoke(row, value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the bundled logo on an ImageView for an owned channel and returns true. It returns
     * false for other channels, when the asset cannot be opened or decoded, or when the code
     * getter fails, so the caller can fall back to its own loading.
     */
    static boolean applyBundledIcon(
            Object channel,
            ImageView view,
            Context context
    ) {
        try {
            String code =
                    (String) channel.getClass()
                            .getMethod("getChannelCode")
                            .invoke(channel);

            int index = indexForCode(code);
            if (index < 0) return false;

            String path =
                    "extra_channel_icons/"
                            + LOGOS[index];

            Bitmap bitmap =
                    ICON_CACHE.get(path);

            // The asset is decoded only on a cache miss; a null decode returns false without
            // caching, so the next call tries again.
            if (bitmap == null) {
                try (InputStream input =
                             context.getAssets().open(path)) {
                    bitmap =
                            BitmapFactory.decodeStream(
                                    input
                            );
                }
                if (bitmap == null) return false;
                ICON_CACHE.put(path, bitmap);
            }

            // FIT_CENTER is applied only to the view whose resource entry name is mIvChannelIcon;
            // a view with no resolvable id name keeps its scale type.
            try {
                String name =
                        view.getResources()
                                .getResourceEntryName(
                                        view.getId()
                                );

                if ("mIvChannelIcon".equals(name)) {
                    view.setScaleType(
                            ImageView.ScaleType
                                    .FIT_CENTER
                    );
                }
            } catch (Exception ignored) {
            }

            view.setImageBitmap(bitmap);
            return true;
        } catch (Exception ex) {
            Log.w(
                    "WiwyAstra",
                    "Unable to load bundled Astra icon",
                    ex
            );
            return false;
        }
    }

    /**
     * Points an owned channel's icon and poster URLs at its bundled logo and replaces its poster
     * list with one entry built from the host's PosterList class. Any failure after the code check
     * is logged and returns false.
     */
    static boolean restoreLogo(Object channel) {
        try {
            String code =
                    (String) channel.getClass()
                            .getMethod("getChannelCode")
                            .invoke(channel);

            int index = indexForCode(code);
            if (index < 0) return false;

            String logo =
                    "file:///android_asset/extra_channel_icons/"
                            + LOGOS[index];

            // Either setter may be absent; only NoSuchMethodException is ignored, so any other
            // failure ends the method with false.
            for (String method : new String[] {
                    "setShowIconUrl", "setShowPosterUrl"
            }) {
                try {
                    channel.getClass()
                            .getMethod(method, String.class)
                            .invoke(channel, logo);
                } catch (NoSuchMethodException ignored) {
                }
            }

            // Loaded through the channel's own class loader without running static initialisers,
            // since the class belongs to the host.
            Class<?> posterClass =
                    Class.forName(
                            "com.request.result.PosterList",
                            false,
                            channel.getClass()
                                    .getClassLoader()
                    );

            // Constructor arguments are bundled name, channel code, the type "icon", the logo URL
            // and an empty string, in that order.
            Object poster =
                    posterClass
                            .getConstructor(
                                    String.class,
                                    String.class,
                                    String.class,
                                    String.class,
                                    String.class
                            )
                            .newInstance(
                                    NAMES[index],
                                    code,
                                    "icon",
                                    logo,
                                    ""
                            );

            Method setter =
                    channel.getClass().getMethod(
                            "setPosterList",
                            List.class
                    );

            setter.invoke(
                    channel,
                    Collections.singletonList(poster)
            );

            return true;
        } catch (Exception ex) {
            Log.w(
                    "WiwyAstra",
                    "Unable to restore Astra player icon",
                    ex
            );
            return false;
        }
    }

    /**
     * Position of the code's id in IDS, which also indexes NAMES and LOGOS; -1 for null, another
     * prefix or an unlisted id.
     */
    private static int indexForCode(String code) {
        if (code == null || !code.startsWith(PREFIX)) {
            return -1;
        }

        String id =
                code.substring(PREFIX.length());

        for (int index = 0; index < IDS.length; index++) {
            if (IDS[index].equals(id)) return index;
        }

        return -1;
    }


    /**
     * True only for PREFIX codes whose id appears in RETIRED_IDS.
     */
    private static boolean retired(String code) {
        if (code == null || !code.startsWith(PREFIX)) return false;
        String id = code.substring(PREFIX.length());
        for (String item : RETIRED_IDS) if (item.equals(id)) return true;
        return false;
    }

    /**
     * Walks backwards so removals do not shift rows yet to be checked; failures are rethrown
     * unchanged rather than wrapped.
     */
    private static void removeRetired(List<?> channels) {
        try {
            for (int index = channels.size() - 1; index >= 0; index--) {
                String code = ExtraTvChannels.string(channels.get(index), "getChannelCode");
                if (retired(code)) channels.remove(index);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /* ── Prewarm catalogue without touching playback ──────────────── */

    static void schedulePrewarm(Context context) {
        // Does nothing when the catalogue is fresh and non-empty; a fresh but empty catalogue
        // still triggers a fetch.
        if (context == null) return;

        boolean stale =
                System.currentTimeMillis()
                        - CHANNELS_FETCHED_AT
                        >= CHANNELS_CACHE_MS;

        if (!stale && !CHANNELS.isEmpty()) {
            return;
        }

        // Only the caller that flips the flag from false to true schedules work; the rest return
        // immediately.
        if (!PREWARM_SCHEDULED.compareAndSet(
                false,
                true
        )) return;

        // Waits 2000 ms on the main thread, then runs the fetch on the pool. The flag is cleared
        // on success and on failure alike, so a failed prewarm can be scheduled again.
        MAIN.postDelayed(() ->
                RESOLVER.execute(() -> {
                    try {
                        fetchChannels();
                        PREWARM_SCHEDULED.set(false);
                        Log.i(
                                "WiwyAstra",
                                "Astra channel catalog prewarmed"
                        );
                    } catch (Exception ex) {
                        PREWARM_SCHEDULED.set(false);
                        Log.i(
                                "WiwyAstra",
                                "Astra channel prewarm deferred",
                                ex
                        );
                    }
                }),
                2000L
        );
    }

    /* ── Resolve a specific Astra channel through Wiwy's embed ────── */

    static boolean resolveIfNeeded(Object player) {
        // For a player holding an owned placeholder URL, marks it as resolving, submits the
        // catalogue lookup and returns true. The player's resolution field receives the Future,
        // which can be used to cancel the work. Any other URL, or a reflection failure, returns
        // false without starting work.
        try {
            String url = (String) field(player, "url");
            if (url == null
                    || !url.startsWith(PLACEHOLDER)) {
                return false;
            }

            String resolverKey =
                    url.substring(PLACEHOLDER.length());

            if (resolverKey.endsWith(".m3u8")) {
                resolverKey = resolverKey.substring(
                        0,
                        resolverKey.length() - ".m3u8".length()
                );
            }

            if (!ownedKey(resolverKey)) return false;

            // The bare catalogue id, for example "126" from "astra-126".
            String channelId =
                    resolverKey.substring(
                            PLAYER_KEY_PREFIX.length()
                    );

            // The ticket value is captured now; current later compares it and the URL against the
            // player so that work belonging to a replaced request is dropped.
            AtomicInteger ticket =
                    (AtomicInteger) field(
                            player,
                            "requestTicket"
                    );
            int attempt = ticket.get();
            Handler main =
                    (Handler) field(player, "main");

            set(player, "resolving", true);

            // Catalogue lookup and Source building run on the pool, away from the player's thread.
            Future<?> future =
                    RESOLVER.submit(() -> {
                        try {
                            JSONObject channel =
                                    channel(channelId);

                            SportsEvent.Source source =
                                    source(channel);

                            // The rest continues on the player's handler; the current check runs
                            // there, right before the embed is opened.
                            main.post(() -> {
                                if (!current(
                                        player,
                                        ticket,
                                        attempt,
                                        url
                                )) return;

                                try {
                                    set(
                                            player,
                                            "espnChannel",
                                            false
                                    );
                                    // Errors thrown while opening the embed are reported with one
                                    // level of wrapping removed, so a reflective invocation
                                    // failure surfaces as its cause.
                                    resolveAstraEmbed(
                                            player,
                                            attempt,
                                            url,
                                            ticket,
                                            source
                                    );
                                } catch (Exception ex) {
                                    report(
                                            player,
                                            unwrap(ex)
                                    );
                                }
                            });
                        } catch (Exception ex) {
                            // Lookup failures, such as an HTTP error or a channel missing from the
                            // catalogue, reach the player only if this request is still current.
                            main.post(() -> {
                                if (current(
                                        player,
                                        ticket,
                                        attempt,
                                        url
                                )) report(player, ex);
                            });
                        }
                    });

            set(player, "resolution", future);
            return true;
        } catch (Exception ex) {
            Log.w(
                    "WiwyAstra",
                    "Unable to start Astra resolution",
                    ex
            );
            return false;
        }
    }

    /**
     * Finds a Context on the player and opens the embed resolver through reflection, passing a
     * proxy callback. It stores the returned WebView on the player and attaches it to the
     * activity's content view when an Activity can be found. It throws if no Context is available.
     */
    private static void resolveAstraEmbed(
            final Object player,
            final int attempt,
            final String url,
            final AtomicInteger ticket,
            final SportsEvent.Source source
    ) throws Exception {
        Context context = null;

        // A still-live weakly held embed context is preferred; the player's plain context field is
        // the fallback.
        Object reference =
                field(player, "embedContext");

        if (reference instanceof WeakReference) {
            Object value =
                    ((WeakReference<?>) reference).get();

            if (value instanceof Context) {
                context = (Context) value;
            }
        }

        if (context == null) {
            Object base =
                    field(player, "context");

            if (base instanceof Context) {
                context = (Context) base;
            }
        }

        if (context == null) {
            throw new IOException(
                    "Astra player context is unavailable"
            );
        }

        // Both classes are loaded and initialised through the player's class loader.
        Class<?> resolverClass =
                Class.forName(
                        "app.elvolia.WiwySportStreamResolver",
                        true,
                        player.getClass().getClassLoader()
                );

        Class<?> callbackClass =
                Class.forName(
                        "app.elvolia."
                                + "WiwySportStreamResolver$Callback",
                        true,
                        player.getClass().getClassLoader()
                );

        // Dynamic implementation of the resolver's Callback: "resolved" with at least two
        // arguments hands the stream to the player, "failed" reports an error, and every other
        // method returns null.
        Object callback =
                Proxy.newProxyInstance(
                        player.getClass().getClassLoader(),
                        new Class[] { callbackClass },
                        (proxy, method, arguments) -> {
                            if (
                                    "resolved".equals(
                                            method.getName()
                                    )
                                            && arguments != null
                                            && arguments.length
                                                    >= 2
                            ) {
                                // A callback arriving after the ticket or URL changed is ignored,
                                // so an old embed cannot replace a newer stream.
                                if (!current(
                                        player,
                                        ticket,
                                        attempt,
                                        url
                                )) {
                                    return null;
                                }

                                try {
                                    String streamUrl =
                                            String
                                                    .valueOf(
                                                            arguments[0]
                                                    );

                                    // Source headers go in first and headers supplied by the embed
                                    // override them, so a Referer supplied by the embed wins over
                                    // the catalogue's; entries with null key or value are skipped.
                                    Map<String, String> headers =
                                            new HashMap<>();

                                    if (source.headers != null) {
                                        headers.putAll(
                                                source.headers
                                        );
                                    }

                                    if (arguments[1] instanceof Map) {
                                        Map<?, ?> supplied =
                                                (Map<?, ?>)
                                                        arguments[1];

                                        for (Map.Entry<?, ?> entry
                                                : supplied.entrySet()) {
                                            if (
                                                    entry.getKey()
                                                            != null
                                                            && entry.getValue()
                                                            != null
                                            ) {
                                                headers.put(
                                                        String.valueOf(
                                                                entry.getKey()
                                                        ),
                                                        String.valueOf(
                                                                entry.getValue()
                                                        )
                                                );
                                            }
                                        }
                                    }

                                    // A cookie the WebView holds for the stream URL is added only
                                    // when no Cookie header exists under any letter case.
                                    String cookie =
                                            CookieManager
                                                    .getInstance()
                                                    .getCookie(
                                                            streamUrl
                                                    );

                                    if (
                                            cookie != null
                                                    && !cookie.isEmpty()
                                                    && !hasHeader(
                                                    headers,
                                                    "Cookie"
                                            )
                                    ) {
                                        headers.put(
                                                "Cookie",
                                                cookie
                                        );
                                    }

                                    // The embed is cleared before playback is prepared.
                                    clearEmbed(player);

                                    // prepareHls is a declared method of the player's own class,
                                    // made accessible because it may not be public.
                                    Method prepare =
                                            player.getClass()
                                                    .getDeclaredMethod(
                                                            "prepareHls",
                                                            String.class,
                                                            Map.class
                                                    );
                                    prepare.setAccessible(true);
                                    prepare.invoke(
                                            player,
                                            streamUrl,
                                            headers
                                    );

                                    set(
                                            player,
                                            "resolving",
                                            false
                                    );

                                    Log.i(
                                            "WiwyAstra",
                                            "Astra stream resolved host="
                                                    + Uri.parse(
                                                            streamUrl
                                                    ).getHost()
                                    );
                                } catch (Exception ex) {
                                    // On failure the embed is still cleared and resolving reset
                                    // before the unwrapped error is reported.
                                    clearEmbed(player);
                                    set(
                                            player,
                                            "resolving",
                                            false
                                    );
                                    report(
                                            player,
                                            unwrap(ex)
                                    );
                                }

                                return null;
                            }

                            // A failure notice is acted on only for the current request; it clears
                            // the embed and reports a fixed IOException.
                            if (
                                    "failed".equals(
                                            method.getName()
                                    )
                            ) {
                                if (!current(
                                        player,
                                        ticket,
                                        attempt,
                                        url
                                )) {
                                    return null;
                                }

                                clearEmbed(player);
                                set(
                                        player,
                                        "resolving",
                                        false
                                );
                                Log.w(
                                        "WiwyAstra",
                                        "Astra embed did not "
                                                + "provide a stream"
                                );
                                report(
                                        player,
                                        new IOException(
                                                "Astra embed did not "
                                                        + "provide a stream"
                                        )
                                );
                            }

                            return null;
                        }
                );

        // The Activity overload of openEmbed is used when one can be found by unwrapping the
        // context; otherwise the Context overload.
        Activity activity =
                activityContext(context);

        Method open;

        WebView resolver;

        if (activity != null) {
            open =
                    resolverClass.getDeclaredMethod(
                            "openEmbed",
                            Activity.class,
                            String.class,
                            callbackClass
                    );
            open.setAccessible(true);
            resolver =
                    (WebView) open.invoke(
                            null,
                            activity,
                            source.wiwyTokenApi,
                            callback
                    );
        } else {
            open =
                    resolverClass.getDeclaredMethod(
                            "openEmbed",
                            Context.class,
                            String.class,
                            callbackClass
                    );
            open.setAccessible(true);
            resolver =
                    (WebView) open.invoke(
                            null,
                            context,
                            source.wiwyTokenApi,
                            callback
                    );
        }

        set(player, "embedResolver", resolver);
        // The resolver is stored on the player before attaching, so clearEmbed can reach it later.
        attachEmbed(context, resolver);
    }

    /**
     * Header names are compared ignoring case, so "cookie" counts as "Cookie".
     */
    private static boolean hasHeader(
            Map<String, String> headers,
            String name
    ) {
        for (String key : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Invokes the player's own clearEmbed; a missing method or failing call is ignored.
     */
    private static void clearEmbed(final Object player) {
        try {
            Method clear =
                    player.getClass()
                            .getDeclaredMethod("clearEmbed");
            clear.setAccessible(true);
            clear.invoke(player);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the WebView as a 1 by 1 pixel child of the activity's content view; without an
     * Activity, or when the content view is not a ViewGroup, it is not attached.
     */
    private static void attachEmbed(
            Context context,
            WebView resolver
    ) {
        Activity activity =
                activityContext(context);

        if (activity == null) return;

        View content =
                activity.findViewById(
                        android.R.id.content
                );

        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(
                    resolver,
                    new ViewGroup.LayoutParams(
                            1,
                            1
                    )
            );
        }
    }

    /**
     * Unwraps ContextWrapper layers up to ten levels deep, stopping at an Activity, a null base or
     * a base equal to itself; returns null when no Activity is found.
     */
    private static Activity activityContext(Context context) {
        Context current = context;
        for (int depth = 0; depth < 10
                && current instanceof ContextWrapper
                && !(current instanceof Activity); depth++) {
            Context next =
                    ((ContextWrapper) current)
                            .getBaseContext();
            if (next == null || next == current) break;
            current = next;
        }
        return current instanceof Activity
                ? (Activity) current : null;
    }

    /* ── Cached upstream catalogue lookup ─────────────────────────── */

    private static JSONObject channel(String id)
            throws Exception {
        // The volatile map is read once, so the lookup below uses one consistent snapshot.
        Map<String, JSONObject> items =
                CHANNELS;

        // On a fresh cache hit a copy is returned, so callers never change the shared catalogue
        // objects.
        if (System.currentTimeMillis()
                - CHANNELS_FETCHED_AT
                < CHANNELS_CACHE_MS) {
            JSONObject cached = items.get(id);
            if (cached != null) {
                return new JSONObject(
                        cached.toString()
                );
            }
        }

        // fetchChannels returns the cached map again while it is fresh and non-empty, so an id
        // missing from a fresh catalogue fails here without a new download until the two minutes
        // pass.
        Map<String, JSONObject> fresh =
                fetchChannels();
        JSONObject channel =
                fresh.get(id);

        if (channel == null) {
            throw new IOException(
                    "Astra channel is no longer in Deportes"
            );
        }

        return new JSONObject(channel.toString());
    }

    /**
     * Synchronized so that one download runs at a time; a caller that waited finds the cache fresh
     * and returns it without a second request.
     */
    private static synchronized Map<String, JSONObject> fetchChannels()
            throws Exception {
        if (System.currentTimeMillis()
                - CHANNELS_FETCHED_AT
                < CHANNELS_CACHE_MS
                && !CHANNELS.isEmpty()) {
            return CHANNELS;
        }

        HttpURLConnection connection =
                (HttpURLConnection) new URL(
                        CATALOG
                ).openConnection();

        try {
            connection.setRequestMethod(
                    "GET"
            );
            // Connect and read timeouts of 8 and 12 seconds bound how long a pool thread can
            // block.
            connection.setConnectTimeout(
                    8000
            );
            connection.setReadTimeout(
                    12000
            );
            connection.setUseCaches(
                    false
            );
            connection.setRequestProperty(
                    "Accept",
                    "application/json"
            );
            connection.setRequestProperty(
                    "User-Agent",
                    USER_AGENT
            );

            // Any status outside 200 to 299 throws; the finally block still disconnects.
            int code =
                    connection.getResponseCode();
            if (
                    code < 200
                            || code >= 300
            ) {
                throw new IOException(
                        "Astra catalog HTTP " + code
                );
            }

            StringBuilder builder =
                    new StringBuilder();

            try (InputStream input =
                         connection.getInputStream();
                 BufferedReader reader =
                         new BufferedReader(
                                 new InputStreamReader(
                                         input,
                                         StandardCharsets
                                                 .UTF_8
                                 )
                         )) {
                char[] buffer =
                        new char[8192];
                int read;

                while ((read = reader.read(
                        buffer
                )) != -1) {
                    // The limit counts decoded characters, 4194304 in all, and the check runs
                    // before appending, so an oversized body throws without growing the builder
                    // further.
                    if (builder.length()
                            + read
                            > 4 * 1024 * 1024) {
                        throw new IOException(
                                "Astra channel catalog is too large"
                        );
                    }
                    builder.append(
                            buffer,
                            0,
                            read
                    );
                }
            }

            // The body must be a JSON array; anything else throws and leaves the previous
            // catalogue and timestamp unchanged.
            JSONArray rows =
                    new JSONArray(
                            builder.toString()
                    );

            Map<String, JSONObject> next =
                    new HashMap<>();

            for (int index = 0;
                 index < rows.length();
                 index++) {
                JSONObject row =
                        rows.optJSONObject(index);
                // Non-object entries and ids not in IDS are dropped; a duplicate id keeps the last
                // row.
                if (row == null) continue;

                String id =
                        row.optString("id", "");
                if (active(id)) {
                    next.put(
                            id,
                            new JSONObject(
                                    row.toString()
                            )
                    );
                }
            }

            // Map and timestamp change only after the whole body parses; the map is assigned
            // before the timestamp.
            CHANNELS =
                    Collections.unmodifiableMap(
                            next
                    );
            CHANNELS_FETCHED_AT =
                    System.currentTimeMillis();

            return CHANNELS;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Same membership test on IDS as owned, applied to raw catalogue ids.
     */
    private static boolean active(String id) {
        for (String candidate : IDS) {
            if (candidate.equals(id)) return true;
        }
        return false;
    }

    /**
     * Builds a Source from a catalogue row. Only http and https URLs are accepted; anything else
     * throws IOException.
     */
    private static SportsEvent.Source source(
            JSONObject channel
    ) throws Exception {
        String url =
                channel.optString("url", "")
                        .trim();

        if (url.isEmpty()
                || (!url.startsWith("https://")
                && !url.startsWith("http://"))) {
            throw new IOException(
                    "Astra returned an invalid channel address"
            );
        }

        // Produces a string such as "User-Agent=Astroman&Referer=R&Origin=O", in which blank
        // referer or origin fields are left out.
        StringBuilder headers =
                new StringBuilder(
                        "User-Agent="
                                + USER_AGENT
                );

        for (String name : new String[] {
                "referer",
                "origin"
        }) {
            String value =
                    channel.optString(name, "")
                            .trim();

            if (!value.isEmpty()) {
                headers.append('&')
                        .append(
                                name.equals("referer")
                                        ? "Referer"
                                        : "Origin"
                        )
                        .append('=')
                        .append(value);
            }
        }

        // The catalogue's "nombre" names the source, defaulting to "Astra".
        SportsEvent.Source source =
                new SportsEvent.Source(
                        channel.optString(
                                "nombre",
                                "Astra"
                        ),
                        url
                );

        // The same User-Agent also goes into the Source's header map, which the resolved callback
        // merges before the embed's own headers.
        source.headers.put(
                "User-Agent",
                USER_AGENT
        );

        try {
            // Encodes the embed request as JSON with type "embed", api set to the stream URL, a
            // '|' and the header string, and an empty url; openEmbed receives it as its String
            // argument.
            source.wiwyTokenApi =
                    new JSONObject()
                            .put("type", "embed")
                            .put(
                                    "api",
                                    url
                                            + '|'
                                            + headers
                            )
                            .put("url", "")
                            .toString();
        } catch (Exception ex) {
            throw new IllegalStateException(
                    ex
            );
        }

        return source;
    }

    /* ── Small reflection helpers ─────────────────────────────────── */

    private static boolean current(
            Object player,
            AtomicInteger ticket,
            int attempt,
            String url
    ) {
        // Current only while the ticket still holds the captured value and the player's url field
        // equals the URL the request started with; any reflection failure counts as not current.
        try {
            return ticket.get() == attempt
                    && url.equals(
                    field(player, "url")
            );
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * getDeclaredField looks only at the player's runtime class, not its superclasses, and
     * setAccessible allows private fields.
     */
    private static Object field(
            Object player,
            String name
    ) throws Exception {
        Field field =
                player.getClass()
                        .getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    /**
     * Writes a declared field of the player's runtime class, including private ones; a value of
     * the wrong type throws.
     */
    private static void set(
            Object player,
            String name,
            Object value
    ) throws Exception {
        Field field =
                player.getClass()
                        .getDeclaredField(name);
        field.setAccessible(true);
        field.set(player, value);
    }

    /**
     * Passes the error to the player's declared error method, then clears resolving. If either
     * step fails, the error is only logged.
     */
    private static void report(
            Object player,
            Throwable ex
    ) {
        try {
            Method error =
                    player.getClass()
                            .getDeclaredMethod(
                                    "error",
                                    Throwable.class
                            );
            error.setAccessible(true);
            error.invoke(player, ex);
            set(
                    player,
                    "resolving",
                    false
            );
        } catch (Exception ignored) {
            Log.w(
                    "WiwyAstra",
                    "Channel resolution failed",
                    ex
            );
        }
    }

    /**
     * Removes exactly one level of wrapping, for example the cause inside an
     * InvocationTargetException; without a cause the exception itself is returned.
     */
    private static Throwable unwrap(
            Exception ex
    ) {
        Throwable cause =
                ex.getCause();
        return cause == null ? ex : cause;
    }

    /* Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown
    ) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time; the declared
        // RuntimeException return type lets callers write throw sneakyThrow(thrown).
        throw (T) thrown;
    }
}
