/*
 * Keeps a catalog of sports TV channels picked out of a JSON live list and grafts them onto a host
 * app's channel objects and player through reflection. update() matches each live entry against
 * the CHANNELS table and replaces CATALOG only when something matched. appendCatalog and moveToEnd
 * copy catalog channels into a host list, number them after the highest non-owned number and keep
 * them last in table order. restoreLogo and applyIcon point items and views at bundled or
 * downloaded logos, cached in ICONS. resolveIfNeeded recognises addresses built by urlForCode,
 * turns the stored token into a real link on PLAY_WORK, and calls the player's private prepare
 * methods on its main handler.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/** Native TV channels sourced from the LTScores live list. */
public final class LtscoresTvChannels {
    private static final String TAG = "WiwyLTScoresTV";
    /**
     * Every code this class owns starts with this prefix; owned(), the CATALOG keys and
     * bundledAsset's suffix lookup all depend on it.
     */
    private static final String PREFIX = "wx-ltscores-tv-";
    /**
     * Prefix of the addresses urlForCode hands out; resolveIfNeeded looks for it and strips it,
     * plus ".m3u8", to recover the channel code.
     */
    private static final String PLACEHOLDER = "https://ltscores.invalid/resolve/";

    // Entry 0 is the code suffix, entry 1 the display name, the rest are names matched in the live list.
    private static final String[][] CHANNELS = {
        {"caracol", "Canal Caracol*", "canal caracol", "caracol", "caracol tv", "caracol sports"},
        {"espn-mx1", "ESPN MX1*", "espn mx1", "espn mx 1", "espn mexico 1", "espn mx 1 hd",
            "espn 1 mx"},
        {"espn-mx2", "ESPN MX2*", "espn mx2", "espn mx 2", "espn mexico 2", "espn mx 2 hd",
            "espn 2 mx"},
        {"espn-mx3", "ESPN MX3*", "espn mx3", "espn mx 3", "espn mexico 3", "espn mx 3 hd",
            "espn 3 mx"},
        {"espn-1-sur", "ESPN 1 Sur*", "espn 1 sur", "espn sur 1", "espn sur", "espn 1 sur hd",
            "espn sur 1 hd"},
        {"espn-2-sur", "ESPN 2 Sur*", "espn 2 sur", "espn sur 2", "espn 2 sur hd", "espn sur 2 hd"},
        {"espn-3-sur", "ESPN 3 Sur*", "espn 3 sur", "espn sur 3", "espn 3 sur hd", "espn sur 3 hd"},
        {"espn-4-sur", "ESPN 4 Sur*", "espn 4 sur", "espn sur 4", "espn 4 sur hd", "espn sur 4 hd"},
        {"espn-5-sur", "ESPN 5 Sur*", "espn 5 sur", "espn sur 5", "espn 5 sur hd", "espn sur 5 hd"},
        {"espn-7-sur", "ESPN 7 Sur*", "espn 7 sur", "espn sur 7", "espn 7 sur hd", "espn sur 7 hd"},
        {"espn-deportes", "ESPN Deportes*", "espn deportes", "espn deportes hd"},
        {"fox-mx", "FOX MX*", "fox mx", "fox sports mx", "fox sports mexico"},
        {"fox-mx1", "FOX MX 1*", "fox mx1", "fox mx 1", "fox sports mx 1"},
        {"fox-mx2", "FOX MX 2*", "fox mx2", "fox mx 2", "fox sports mx 2"},
        {"fox-mx3", "FOX MX 3*", "fox mx3", "fox mx 3", "fox sports mx 3"},
        {"fox-sports-premium-mx", "FOX Sports Premium MX*", "fox sports premium mx",
            "fox premium mx"},
        {"futv", "FUTV*", "futv"},
        {"telemundo-deportes-ahora", "Telemundo Deportes Ahora*", "telemundo deportes ahora",
            "telemundo deportes"},
        {"tigo-sports-cr", "Tigo Sports CR*", "tigo sports cr", "togo sports cr",
            "tigo sports costa rica"},
        {"tudn-mx", "TUDN MX*", "tudn mx", "tudn mexico", "tudn mx hd"},
        {"tudn-usa", "TUDN USA*", "tudn usa", "tudn us", "tudn usa hd"},
        {"tvc-deportes", "TVC Deportes*", "tvc deportes", "tvc deportes hd"},
        {"win-sports", "Win Sports*", "win sports", "winsports"},
        {"win-sports-plus", "Win Sports+*", "win sports+", "win sports +", "win sports plus",
            "winsportsplus"},
    };

    /**
     * Keyed by PREFIX plus the table suffix and replaced whole by update(). Every access is under
     * the class lock (update, metadata and appendCatalog's block), so readers never see it half
     * rebuilt.
     */
    private static final Map<String, Channel> CATALOG = new LinkedHashMap<>();

    /**
     * Keyed by logo address rather than channel code, and shared by the UI thread and ICON_WORK
     * threads, hence the synchronized wrapper; this class only ever adds entries.
     */
    private static final Map<String, Bitmap> ICONS = Collections.synchronizedMap(new HashMap<>());
    /**
     * At most two logo downloads run at once, on daemon threads built by daemon().
     */
    private static final ExecutorService ICON_WORK = Executors.newFixedThreadPool(
            2, task -> daemon(task, "WiwyLTSIcon"));
    /**
     * Separate pool for link resolution, so queued logo downloads don't hold up starting playback.
     */
    private static final ExecutorService PLAY_WORK = Executors.newFixedThreadPool(
            2, task -> daemon(task, "WiwyLTSPlayback"));
    /**
     * Decoded network logos are posted through this handler because ImageView may only be touched
     * on the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    private LtscoresTvChannels() {}

    /**
     * Synchronized on the class, the same lock as metadata() and appendCatalog, so a catalog swap
     * is atomic to readers; a null array leaves the catalog untouched.
     */
    public static synchronized void update(JSONArray channels) {
        if (channels == null) return;
        // The new catalog is built aside and only swapped in below, so a bad list never leaves
        // CATALOG partly filled.
        Map<String, Channel> discovered = new LinkedHashMap<>();
        List<String> liveNames = new ArrayList<>();

        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            if (channel == null) continue;
            // The name comes from the first of these keys holding a non-blank value other than the
            // literal "null"; it is "" when none does.
            String name = first(channel, "name", "channelName", "title", "description");
            if (!name.isEmpty()) liveNames.add(name);
            // findChannel returns the CHANNELS row index, or -1 when the name matches no row.
            int wanted = findChannel(name);
            String logo = first(channel, "image", "imageUrl", "image_url", "logo", "logoUrl",
                    "logo_url", "icon", "poster", "img");
            if (wanted >= 0) {
                Log.i(TAG, "LTScores channel matched name=" + name + " logoField="
                        + firstPresentKey(channel, "image", "imageUrl", "image_url", "logo", "logoUrl",
                        "logo_url", "icon", "poster", "img") + " logoHost=" + host(logo));
            }
            // Unmatched entries still went into liveNames above, so the debug log shows every name
            // the list offered.
            if (wanted < 0) continue;
            String token = first(channel, "id", "streamId", "stream_id", "token");
            // An entry with no token is skipped, because resolveIfNeeded needs the token to fetch
            // a link.
            if (token.isEmpty()) continue;
            String code = PREFIX + CHANNELS[wanted][0];
            // When two live entries match the same row, the first one keeps its token and logo and
            // later ones are ignored.
            if (!discovered.containsKey(code)) {
                discovered.put(code, new Channel(code, CHANNELS[wanted][1], token, logo));
            }
        }
        Log.d(TAG, "LTScores live-list channel names=" + liveNames);

        // An empty result, such as a failed or unrelated list, keeps the previous good catalog
        // instead of wiping every channel.
        if (discovered.isEmpty()) {
            Log.w(TAG, "LTScores live-list returned no requested channel names; keeping last good catalog");
            return;
        }
        CATALOG.clear();
        CATALOG.putAll(discovered);
        Log.i(TAG, "LTScores requested TV channels matched=" + CATALOG.size() + "/" + CHANNELS.length);
        // Runs while still holding the class lock, after the new catalog is fully in place.
        NativeTvCategoryCache.refreshSportsWithLtscores();
    }

    public static boolean owned(String code) {
        // A null code is never owned.
        return code != null && code.startsWith(PREFIX);
    }

    public static boolean sportsOwned(String code) {
        return owned(code);
    }

    public static String urlForCode(String code) {
        // A code maps to PLACEHOLDER + code + ".m3u8", which resolveIfNeeded later reverses;
        // non-owned codes give null.
        return owned(code) ? PLACEHOLDER + code + ".m3u8" : null;
    }

    public static void append(List<Object> target) throws ReflectiveOperationException {
        // Adding first and then calling moveToEnd leaves new and existing owned items together at
        // the end, in table order and freshly numbered.
        appendCatalog(target);
        moveToEnd(target);
    }

    public static void appendSports(List<Object> target) throws ReflectiveOperationException {
        appendCatalog(target);
        moveToEnd(target);
    }

    /**
     * Scans the host list once to index items by code, find the highest channel number among
     * non-owned items, and pick the first item with a non-empty live address list as the template
     * for new channels.
     */
    private static void appendCatalog(List<Object> target) throws ReflectiveOperationException {
        if (target == null) return;
        Map<String, Object> existing = new HashMap<>();
        Object firstAddress = null;
        Object source = null;
        int number = 0;
        for (Object item : target) {
            String code = ExtraTvChannels.string(item, "getChannelCode");
            existing.put(code, item);
            if (!owned(code)) {
                number = Math.max(number, ((Number) ExtraTvChannels.call(item, "getChannelNumber"))
                        .intValue());
            }
            Object urls = ExtraTvChannels.call(item, "getLiveAddressList");
            if (source == null && urls instanceof List && !((List<?>) urls).isEmpty()) {
                firstAddress = ((List<?>) urls).get(0);
                source = item;
            }
        }
        // Without an item that has an address list there is no template, so nothing is added.
        if (source == null) return;

        // Holds the class lock so update() cannot swap the catalog while rows are being read.
        synchronized (LtscoresTvChannels.class) {
            // Walks CHANNELS rather than CATALOG, so table order, not live-list order, fixes
            // placement; rows absent from the catalog are skipped.
            for (String[] channel : CHANNELS) {
                String code = PREFIX + channel[0];
                Channel resolved = CATALOG.get(code);
                if (resolved == null) continue;
                // Numbers continue after the highest non-owned number; with a maximum of 120, the
                // first catalog channel gets 121.
                ExtraTvChannels.putChannel(target, existing, source, firstAddress, code,
                        resolved.name, ++number, urlForCode(code), resolved.logo);
            }
        }
    }

    /** Keeps LTScores channels in their catalog order at the end of a live list. */
    @SuppressWarnings("unchecked")
    public static void moveToEnd(List<?> hostTarget) {
        List<Object> target = (List<Object>) hostTarget;
        // Removes every owned item and re-adds them after the others, numbered just past the
        // highest non-owned number.
        if (target == null) return;
        // Only the first item per owned code is kept; later duplicates are removed below and never
        // re-added.
        Map<String, Object> owned = new LinkedHashMap<>();
        int highestExternal = 0;
        for (Object item : target) {
            String code = string(item, "getChannelCode");
            if (owned(code)) {
                if (!owned.containsKey(code)) owned.put(code, item);
                continue;
            }
            // An item whose number can't be read counts as zero, so one odd item doesn't stop the
            // reordering.
            try {
                highestExternal = Math.max(highestExternal,
                        ((Number) ExtraTvChannels.call(item, "getChannelNumber")).intValue());
            } catch (Exception ignored) {}
        }

        // Removing from the back keeps the remaining indexes valid while the list shrinks.
        for (int i = target.size() - 1; i >= 0; i--) {
            if (owned(string(target.get(i), "getChannelCode"))) {
                target.remove(i);
            }
        }

        // With a highest non-owned number of 40 and two owned items present, they become 41 and 42
        // in CHANNELS order; an owned code with no CHANNELS row is not re-added.
        int number = highestExternal;
        for (String[] channel : CHANNELS) {
            String code = PREFIX + channel[0];
            Object item = owned.get(code);
            if (item == null) continue;
            try {
                String name = channel[1];
                setString(item, "setName", name);
                setString(item, "setAlias", name);
                setString(item, "setShowChannelName", name);
                setInt(item, "setChannelNumber", ++number);
                setString(item, "setFixedChannelNumber", Integer.toString(number));
                restoreLogo(item);
                target.add(item);
            } catch (Exception error) {
                Log.w(TAG, "Unable to place channel at list end: " + code, error);
                target.add(item);
            }
        }
    }

    /** Points the item's icon, poster and poster list at the channel logo. */
    public static boolean restoreLogo(Object item) {
        // Codes missing from the current catalog, including non-owned ones, return false without
        // touching the item.
        String code = string(item, "getChannelCode");
        Channel resolved = metadata(code);
        if (resolved == null) return false;
        // logoAddress prefers the packaged asset's address over the logo address from the live
        // list.
        String logo = logoAddress(resolved);
        if (logo.isEmpty()) return false;
        try {
            setString(item, "setShowIconUrl", logo);
            setString(item, "setShowPosterUrl", logo);
            // Loads PosterList through the item's own class loader without running its static
            // initialisers; a missing class lands in the catch and returns false.
            Class<?> type = Class.forName("com.request.result.PosterList", false,
                    item.getClass().getClassLoader());
            Object poster = type.getConstructor(String.class, String.class, String.class,
                    String.class, String.class).newInstance(resolved.name, code, "icon", logo, "");
            // Replaces the whole poster list with one entry, so older posters no longer show.
            item.getClass().getMethod("setPosterList", List.class).invoke(
                    item, Collections.singletonList(poster));
            return true;
        } catch (Exception error) {
            Log.w(TAG, "Unable to restore LTScores TV logo", error);
            return false;
        }
    }

    /** Shows the channel logo from the cache, the bundled assets or the network. */
    public static boolean applyIcon(Object item, ImageView icon, Context context) {
        String code = string(item, "getChannelCode");
        Channel resolved = metadata(code);
        // A null view, unknown code or empty logo address all return false before the view is
        // changed.
        String logo = icon == null ? null : resolved == null ? null : logoAddress(resolved);
        if (logo == null || logo.isEmpty() || context == null) return false;
        // The key holds both code and logo, so a recycled view rebound to another channel, or a
        // changed logo, won't accept a late download.
        String key = "ltscores-tv:" + code + ":" + logo;
        // The tag is set before any asynchronous work, because the download callback compares
        // against it.
        icon.setTag(key);
        try {
            // Asks for the view's resource entry name; views without an id throw here, which is
            // ignored.
            if ("mIvChannelIcon".equals(icon.getResources().getResourceEntryName(icon.getId()))) {
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (Exception ignored) {}
        // The cache is checked first, so each logo is decoded or downloaded once per process.
        Bitmap ready = ICONS.get(logo);
        if (ready != null) {
            icon.setImageBitmap(ready);
            return true;
        }
        // A packaged logo is decoded on the caller's thread; a null decode returns false and
        // caches nothing.
        String asset = bundledAsset(code);
        if (asset != null) {
            try (InputStream input = context.getAssets().open("extra_channel_icons/" + asset)) {
                Bitmap bundled = BitmapFactory.decodeStream(input);
                if (bundled == null) return false;
                ICONS.put(logo, bundled);
                icon.setImageBitmap(bundled);
                return true;
            } catch (Exception error) {
                Log.w(TAG, "Unable to load bundled channel logo for " + code, error);
                return false;
            }
        }
        // Returning true here only means a download was queued; the view keeps its current image
        // until the download finishes.
        ICON_WORK.execute(() -> {
            Bitmap logoBitmap = download(logo);
            if (logoBitmap == null) return;
            Channel current = metadata(code);
            // If update() changed or removed the channel meanwhile, the bitmap is dropped and not
            // cached.
            if (current == null || !logo.equals(logoAddress(current))) return;
            ICONS.put(logo, logoBitmap);
            MAIN.post(() -> {
                // Sets the image only if the view still carries this key and was not rebound in
                // the meantime.
                if (key.equals(icon.getTag())) icon.setImageBitmap(logoBitmap);
            });
        });
        return true;
    }

    /**
     * Returns false for addresses it doesn't handle, so the caller plays them normally; true means
     * an asynchronous resolution has started. The player must declare fields url, requestTicket,
     * main, headers, resolving and resolution, plus private prepareProgressive, prepareHls and
     * error methods.
     */
    public static boolean resolveIfNeeded(Object player) {
        try {
            String url = (String) field(player, "url");
            if (url == null || !url.startsWith(PLACEHOLDER)) return false;
            String code = url.substring(PLACEHOLDER.length());
            // Stripping the prefix and then ".m3u8" turns a urlForCode address back into its
            // PREFIX-based code.
            if (code.endsWith(".m3u8")) code = code.substring(0, code.length() - 5);
            Channel channel = metadata(code);
            // Thrown here, caught below: an unknown code logs a warning and returns false.
            if (channel == null) throw new IllegalStateException("LTScores channel token is not cached");

            AtomicInteger ticket = (AtomicInteger) field(player, "requestTicket");
            // Snapshot of the request counter; isCurrent compares it later to drop results for a
            // request that was superseded.
            int requestId = ticket.get();
            Handler main = (Handler) field(player, "main");
            // Headers are copied into a new map so the worker can add entries without touching the
            // player's own map.
            Map<String, String> headers = new HashMap<>();
            Object source = field(player, "headers");
            if (source instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet())
                    if (entry.getKey() != null && entry.getValue() != null)
                        headers.put(entry.getKey().toString(), entry.getValue().toString());
            }

            // Set before submitting, and cleared either after a successful prepare or by report().
            setField(player, "resolving", true);
            Future<?> resolution = PLAY_WORK.submit(() -> {
                try {
                    // Network work runs on PLAY_WORK and never on the player's thread.
                    JSONObject json = LtscoresSportsEvents.resolveTvLink(channel.token);
                    String link = first(json, "url", "link", "streamUrl", "stream_url");
                    String userAgent = first(json, "userAgent", "user_agent");
                    String referer = first(json, "referer", "referrer");
                    String mime = first(json, "type", "mimeType", "mime_type");
                    String quality = first(json, "quality", "resolution", "description");
                    // A user agent or referer from the resolver overrides the copied header with
                    // the same name.
                    if (!userAgent.isEmpty()) headers.put("User-Agent", userAgent);
                    if (!referer.isEmpty()) headers.put("Referer", referer);
                    if (link.isEmpty()) throw new IllegalStateException("LTScores channel URL is empty");
                    boolean progressive = isProgressive(mime, link);
                    boolean uncappedVideo = needsUnrestrictedVideo(channel.code);
                    Log.i(TAG, "Preparing " + channel.name + " type="
                            + (mime.isEmpty() ? "unspecified" : mime) + " quality="
                            + (quality.isEmpty() ? "unspecified" : quality) + " transport="
                            + (progressive ? "progressive" : "hls"));
                    // Results return on the player's own handler; a newer request or a changed url
                    // makes this one a no-op.
                    main.post(() -> {
                        if (!isCurrent(player, ticket, requestId, url)) return;
                        try {
                            // Lifted before prepare so the track selector's new limits apply from
                            // the start of playback.
                            if (uncappedVideo) configureBestSupportedVideo(player, channel.name);
                            Method prepare = player.getClass().getDeclaredMethod(
                                    progressive ? "prepareProgressive" : "prepareHls",
                                    String.class, Map.class);
                            prepare.setAccessible(true);
                            prepare.invoke(player, link, headers);
                            setField(player, "resolving", false);
                        } catch (Exception error) {
                            report(player, error);
                        }
                    });
                } catch (Exception error) {
                    // Failures are reported only if this is still the current request, so a stale
                    // error can't stop newer playback.
                    main.post(() -> {
                        if (isCurrent(player, ticket, requestId, url)) report(player, error);
                    });
                }
            });
            // The Future is stored in the player's resolution field so the player holds a handle
            // to the pending work.
            setField(player, "resolution", resolution);
            return true;
        } catch (Exception error) {
            Log.w(TAG, "LTScores TV resolver unavailable", error);
            return false;
        }
    }

    /**
     * Same lock as update(), so lookups never race a catalog swap.
     */
    private static synchronized Channel metadata(String code) {
        return CATALOG.get(code);
    }

    /** Bundled logo file for a channel code, or null when none is packaged. */
    private static String bundledAsset(String code) {
        // Non-owned codes have no packaged logo.
        if (!owned(code)) return null;
        // Cases must match the suffixes in CHANNELS[row][0]; the default null means the logo
        // address from the live list is used.
        switch (code.substring(PREFIX.length())) {
            case "caracol":
                return "ltscores_caracol.png";
            case "espn-mx1":
                return "ltscores_espn_mx1.png";
            case "espn-mx2":
                return "ltscores_espn_mx2.png";
            case "espn-mx3":
                return "ltscores_espn_mx3.png";
            case "espn-1-sur":
                return "ltscores_espn_1_sur.png";
            case "espn-2-sur":
                return "ltscores_espn_2_sur.png";
            case "espn-3-sur":
                return "ltscores_espn_3_sur.png";
            case "espn-4-sur":
                return "ltscores_espn_4_sur.png";
            case "espn-5-sur":
                return "ltscores_espn_5_sur.png";
            case "espn-7-sur":
                return "ltscores_espn_7_sur.png";
            case "espn-deportes":
                return "ltscores_espn_deportes.png";
            case "fox-mx":
                return "ltscores_fox_mx.png";
            case "fox-mx1":
                return "ltscores_fox_sports_1.png";
            case "fox-mx2":
                return "ltscores_fox_sports_2.png";
            case "fox-mx3":
                return "ltscores_fox_sports_3.png";
            case "fox-sports-premium-mx":
                return "ltscores_fox_premium.png";
            case "futv":
                return "ltscores_futv.png";
            case "telemundo-deportes-ahora":
                return "ltscores_telemundo.png";
            case "tigo-sports-cr":
                return "ltscores_tigo_sports_cr.png";
            case "tudn-mx":
                return "ltscores_tudn.png";
            case "tudn-usa":
                return "ltscores_tudn_usa.png";
            case "tvc-deportes":
                return "ltscores_tvc_deportes.png";
            case "win-sports":
                return "ltscores_win_sports.png";
            case "win-sports-plus":
                return "ltscores_win_sports_plus.png";
            default:
                return null;
        }
    }

    /**
     * Packaged logos become an android_asset file address, and other channels use the logo from
     * the live list, which may be empty.
     */
    private static String logoAddress(Channel channel) {
        String asset = bundledAsset(channel.code);
        return asset == null ? channel.logo : "file:///android_asset/extra_channel_icons/" + asset;
    }

    /**
     * Null type and link count as empty; the link is lowercased so an upper-case ".TS" path with a
     * query string still counts as progressive, while an ".m3u8" path does not.
     */
    private static boolean isProgressive(String mime, String link) {
        mime = mime == null ? "" : mime.trim().toLowerCase(Locale.ROOT);
        link = link == null ? "" : link.toLowerCase(Locale.ROOT);
        // Type 999, an mp4 type or a direct .mp4/.ts link is played progressively instead of as HLS.
        return "999".equals(mime) || mime.contains("mp4") || link.matches("(?s)^https?://[^?#]+\\.(mp4|ts)(?:[?#].*)?$");
    }

    /**
     * Through reflection on the player's primeTrackSelector: build on the current parameters, lift
     * the maximum video size to Integer.MAX_VALUE both ways, and set them back. Any failure is
     * logged and playback goes on with the old limits.
     */
    private static void configureBestSupportedVideo(Object player, String name) {
        try {
            Object selector = field(player, "primeTrackSelector");
            if (selector == null) return;
            Object parameters = selector.getClass().getMethod("buildUponParameters").invoke(selector);
            parameters.getClass().getMethod("setMaxVideoSize", int.class, int.class)
                    .invoke(parameters, Integer.MAX_VALUE, Integer.MAX_VALUE);
            selector.getClass().getMethod("setParameters", parameters.getClass())
                    .invoke(selector, parameters);
            Log.i(TAG, "Video resolution cap removed for " + name
                    + "; device selects supported quality");
        } catch (Exception error) {
            Log.w(TAG, "Unable to set video track limit for " + name, error);
        }
    }

    /**
     * The guard below is needed because normal() drops "+", so a row alias ending in "+"
     * normalizes the same as the base row's alias. For names starting with "winsports", rows whose
     * code ends in "-plus" are tried only when the raw name has "+" or "plus", and other rows only
     * when it doesn't.
     */
    private static int findChannel(String name) {
        String normalized = normal(name);
        boolean wantsPlus = name != null && (name.contains("+") || normalized.contains("plus"));
        for (int c = 0; c < CHANNELS.length; c++) {
            if (CHANNELS[c][0].endsWith("-plus") != wantsPlus && normalized.startsWith("winsports")) {
                continue;
            }
            // Index 0 is the code suffix, so matching starts at the display name; the first row in
            // table order wins.
            for (int n = 1; n < CHANNELS[c].length; n++)
                if (normalized.equals(normal(CHANNELS[c][n]))) return c;
        }
        return -1;
    }

    private static boolean needsUnrestrictedVideo(String code) {
        // Codes ending in these suffixes get the video size cap lifted before prepare.
        return code != null && (code.endsWith("tudn-mx") || code.endsWith("tvc-deportes")
                || code.endsWith("caracol") || code.endsWith("espn-mx1")
                || code.endsWith("espn-mx2") || code.endsWith("espn-mx3")
                || code.endsWith("win-sports-plus"));
    }

    /**
     * NFD splits accented letters so \p{M} can strip the marks, then everything but a-z and 0-9 is
     * dropped; "Canal Ñ 2 HD" becomes "canaln2hd", and null becomes "".
     */
    private static String normal(String value) {
        value = Normalizer.normalize(value == null ? "" : value,
                Normalizer.Form.NFD);
        return value.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Values are trimmed, and blank or literal "null" values are skipped; with name "null" and
     * title " X ", the result is "X", and "" when no key qualifies.
     */
    private static String first(JSONObject json, String... names) {
        for (String name : names) {
            String value = json.optString(name, "").trim();
            if (!value.isEmpty() && !"null".equalsIgnoreCase(value)) return value;
        }
        return "";
    }

    /**
     * Used only for logging; unlike first() it accepts the literal "null", and it returns "none"
     * when no key has a value.
     */
    private static String firstPresentKey(JSONObject json, String... names) {
        for (String name : names) {
            if (!json.optString(name, "").trim().isEmpty()) return name;
        }
        return "none";
    }

    /**
     * A null, empty or malformed address gives "unavailable", so log lines never throw.
     */
    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception ignored) {
            return "unavailable";
        }
    }

    /**
     * Any reflection failure or null result gives "", which owned() treats as a non-owned code.
     */
    private static String string(Object instance, String getter) {
        try {
            Object value = instance.getClass().getMethod(getter).invoke(instance);
            return value == null ? "" : value.toString();
        } catch (Exception error) {
            return "";
        }
    }

    /**
     * Throws when the setter is missing; every caller catches.
     */
    private static void setString(Object instance, String setter, String value) throws Exception {
        instance.getClass().getMethod(setter, String.class).invoke(instance, value);
    }

    private static void setInt(Object instance, String setter, int value) throws Exception {
        instance.getClass().getMethod(setter, int.class).invoke(instance, value);
    }

    /**
     * Walks up the superclass chain, so the first declaration found wins and a subclass field
     * shadows one of the same name above it.
     */
    private static Object field(Object instance, String name) throws Exception {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Same lookup as field(), but writes; a missing field throws NoSuchFieldException.
     */
    private static void setField(Object instance, String name, Object value) throws Exception {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(instance, value);
                return;
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Current only when no newer request has bumped the ticket and the player still holds the same
     * url; any reflection failure counts as stale.
     */
    private static boolean isCurrent(Object player, AtomicInteger ticket, int id, String url) {
        try {
            return ticket.get() == id && url.equals(field(player, "url"));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Clears the resolving flag before handing the error to the player; if the player's error
     * method can't be reached, the failure is only logged.
     */
    private static void report(Object player, Exception error) {
        try {
            setField(player, "resolving", false);
            Method fail = player.getClass().getDeclaredMethod("error", Throwable.class);
            fail.setAccessible(true);
            fail.invoke(player, error);
        } catch (Exception ignored) {
            Log.w(TAG, "LTScores channel playback failed", error);
        }
    }

    /**
     * Connects within 7 s and reads within 9 s, bypassing caches. Any status other than 200, any
     * exception or an undecodable body yields null, and the connection is always closed in
     * finally.
     */
    private static Bitmap download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(9000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache, no-store");
            connection.setRequestProperty("Pragma", "no-cache");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Logo fetch failed host=" + host(address) + " http=" + status);
                return null;
            }
            try (InputStream input = connection.getInputStream()) {
                Bitmap decoded = BitmapFactory.decodeStream(input);
                if (decoded == null) {
                    Log.w(TAG, "Logo response was not an image host=" + host(address));
                }
                return decoded;
            }
        } catch (Exception error) {
            Log.w(TAG, "Unable to load channel logo", error);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Immutable catalog entry: code is PREFIX plus the table suffix, name is the table's display
     * name, token is what resolveTvLink needs to fetch a link, and logo is the live list's logo
     * address, possibly empty.
     */
    private static final class Channel {
        final String code;
        final String name;
        final String token;
        final String logo;

        Channel(String code, String name, String token, String logo) {
            this.code = code;
            this.name = name;
            this.token = token;
            this.logo = logo;
        }
    }
}
