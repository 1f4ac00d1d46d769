/*
 * Adds extra rows to a host app's TV channel lists at load time, building each row by cloning an
 * existing channel object through reflection. append is the entry point: it brackets its work with
 * JrFlixCinemaCategory.beginTv and finishTv, and for the category equal to a value read
 * reflectively it adds the numbered PREFIX rows, the ESPN_DEPORTES_CODE row and rows from several
 * other catalogues, then reorders. For other accepted categories it copies additions from a second
 * reflectively fetched list. Every new row goes through putChannel, which takes constructor
 * arguments from a template channel and its first live address. urlForCode, knownUrl, restoreLogo
 * and applyBundledIcon later map these synthetic codes back to stream URLs and icons.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Additional vendor channels merged into WiwyTV's normal catalogue.
 */
public final class ExtraTvChannels {
    /**
     * Code stem for the seven numbered rows: appendTo creates PREFIX + 1 through PREFIX + 7, and
     * urlForCode maps each one back through url(number).
     */
    static final String PREFIX = "wx-gol-espn-";
    /**
     * Passed as the fourth argument of every address putChannel builds, alongside the literal
     * "hls" stream type.
     */
    static final String PUBLIC_HLS_MARKER = "WX_PUBLIC_HLS";
    static final String FOX_ONE_DISPLAY_CODE = "wx-easyplay-fox-one-display";
    static final String FOX_ONE_PLUS_DISPLAY_CODE = "wx-easyplay-fox-one-plus-display";
    static final String FOX_SPORTS_1_CODE = "wx-easyplay-fox-sports-1";
    static final String FOX_SPORTS_2_CODE = "wx-easyplay-fox-sports-2";
    static final String FOX_SPORTS_PREMIUM_CODE = "wx-easyplay-fox-sports-premium";
    static final String SKY_SPORT_LALIGA_CODE = "wx-easyplay-sky-sport-laliga";
    static final String TUDN_CODE = "wx-easyplay-tudn";
    static final String ESPN_HD_CODE = "wx-easyplay-espn-hd";
    static final String ESPN_2_HD_CODE = "wx-easyplay-espn-2-hd";
    static final String ESPN_DEPORTES_CODE = "wx-espn-deportes-hd";
    static final String ESPN_DEPORTES_URL =
            "https://playlist.example/playlist/58162/load-playlist?&.m3u8";
    static final String ESPN_DEPORTES_REFERER = "https://referer.example";
    /**
     * Parallel to ARGENTINA_NAMES: appendArgentina pairs them by index, so both arrays must keep
     * the same length and order.
     */
    static final String[] ARGENTINA_CODES = {
            "wx-easyplay-arg-directv-sports",
            "wx-easyplay-arg-directv-sports-2",
            "wx-easyplay-arg-directv-sports-plus",
            "wx-easyplay-arg-espn",
            "wx-easyplay-arg-espn-3-hd",
            "wx-easyplay-arg-espn-extra-hd",
            "wx-easyplay-arg-espn-premium",
            "wx-easyplay-arg-fox-sport",
            "wx-easyplay-arg-fox-sport-2",
            "wx-easyplay-arg-fox-sport-3",
            "wx-easyplay-arg-tnt-sports-hd",
            "wx-easyplay-arg-tyc-sports"
    };
    /**
     * Parallel to SPAIN_NAMES by index, just as the Argentina arrays are.
     */
    static final String[] SPAIN_CODES = {
            "wx-easyplay-spain-esport3-hd",
            "wx-easyplay-spain-eurosport-1-fhd",
            "wx-easyplay-spain-eurosport-2-fhd",
            "wx-easyplay-spain-federacion-fhd"
    };
    private static final String[] SPAIN_NAMES = {
            "ESPORT3 HD", "EUROSPORT 1 FHD", "EUROSPORT 2 FHD", "FEDERACION FHD"
    };
    private static final String[] ARGENTINA_NAMES = {
            "DIRECT TV SPORTS ARG", "DIRECT TV SPORTS 2 ARG", "DIRECT TV SPORTS PLUS ARG",
            "ESPN ARG", "ESPN 3 HD ARG", "ESPN EXTRA HD ARG", "ESPN PREMIUM ARG",
            "FOX SPORT ARG", "FOX SPORT 2 ARG", "FOX SPORT 3 ARG",
            "TNT SPORTS HD ARG", "TYC SPORTS ARG"
    };
    /**
     * Decoded bitmaps keyed by asset path; every access holds the map's own lock, and entries are
     * only ever added, never evicted.
     */
    private static final Map<String, Bitmap> ICON_CACHE = new HashMap<>();

    private ExtraTvChannels() {
    }

    /**
     * beginTv runs before the null check, and every path the catch block covers ends in finishTv,
     * so each begin is paired with a finish.
     */
    public static void append(int categoryId, List<?> channels) {
        JrFlixCinemaCategory.beginTv(categoryId, channels);
        if (channels == null) {
            JrFlixCinemaCategory.finishTv();
            return;
        }
        try {
            // hidePrimeView runs again after all additions, so rows hidden here stay hidden even
            // if a later catalogue adds them back.
            ExtraTvCategories.hidePrimeView((List) channels);
            Class<?> store = Class.forName("c8.f");
            Object instance = store.getField("a").get(null);
            // The reflective result is read as a Number and narrowed to int before it is compared
            // with categoryId.
            int sports = ((Number) instance.getClass().getMethod("o").invoke(instance)).intValue();
            if (categoryId == sports) {
                // An empty list has no row to use as a template, so the matching category returns
                // early and is left unchanged.
                if (channels.isEmpty()) {
                    JrFlixCinemaCategory.finishTv();
                    return;
                }
                // Order matters: appendTo first removes display-only rows, which lets appendFox,
                // appendArgentina and appendSpain add those codes again without checking for
                // duplicates.
                appendTo((List) channels);
                TvPlusChannels.appendTo((List) channels);
                appendEspnDeportes((List) channels);
                appendPrimeView((List) channels);
                appendFox((List) channels);
                appendArgentina((List) channels);
                appendSpain((List) channels);
                JrFlixCatalog.append(channels);
                RqTvPlusCatalog.append(channels);
                TvlokuraChannels.append((List) channels);
                CristalEspnChannels.append((List) channels);
                JrFlixCinemaCategory.rememberAll(channels);
                ExtraTvCategories.hidePrimeView((List) channels);
                ExtraTvCategories.backfillFrom(channels);
                AstraTvChannels.moveToEnd((List) channels);
                LtscoresTvChannels.moveToEnd((List) channels);
                Log.i("WiwyTvExtra", "Additional ESPN catalogue ready");
            } else if (ExtraTvCategories.accepts(categoryId)) {
                // Row count before copying; the log line reports it as "before->after", for
                // example rows=20->35.
                int before = channels.size();
                // The additions are made to this second list and then copied into channels, so the
                // caller's list receives only what copyAdditions carries over.
                List sportChannels = (List) instance.getClass().getMethod("i").invoke(instance);
                RqTvPlusCatalog.append(sportChannels);
                TvlokuraChannels.appendSports(sportChannels);
                CristalEspnChannels.append(sportChannels);
                ExtraTvCategories.copyAdditions((List) channels, sportChannels);
                RqTvPlusCatalog.moveToEnd(channels);
                AstraTvChannels.moveToEnd((List) channels);
                LtscoresTvChannels.moveToEnd((List) channels);
                Log.i("WiwyTvExtra", "Sports list delivered category=" + categoryId
                        + " rows=" + before + "->" + channels.size()
                        + " " + foxRows(channels));
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Reflection failures and runtime errors are logged and swallowed, so the caller still
            // gets its list, possibly only partly extended.
            Log.w("WiwyTvExtra", "Additional TV channels unavailable", ex);
        }
        JrFlixCinemaCategory.finishTv();
    }

    static boolean easyPlayVisible() {
        // Returns false, so appendFox, appendArgentina and appendSpain return at once, and
        // hiddenEasyPlay reports every code-like url that begins with "wx-easyplay-".
        return false;
    }

    static boolean hiddenEasyPlay(String url) {
        // A null url is never hidden; any url with the "wx-easyplay-" prefix is hidden while
        // easyPlayVisible returns false.
        return !easyPlayVisible() && url != null
                && url.startsWith("wx-easyplay-");
    }

    static void appendTo(List<Object> channels) throws ReflectiveOperationException {
        // Removing through the iterator drops display-only rows without a
        // ConcurrentModificationException.
        for (Iterator<Object> row = channels.iterator(); row.hasNext();) {
            if (displayOnlyCode(string(row.next(), "getChannelCode"))) row.remove();
        }
        Map<String, Object> existing = new HashMap<>();
        Object source = null;
        Object sourceAddress = null;
        int highest = 0;
        // existing keeps every code, so a repeat call updates the PREFIX rows already present
        // instead of adding duplicates.
        for (Object channel : channels) {
            String code = string(channel, "getChannelCode");
            existing.put(code, channel);
            // Extra rows are left out of the highest number, which keeps the numbering stable:
            // with regular rows up to 40, the rows get 41 to 47 on every call, not ever-rising
            // numbers.
            if (displayOnlyCode(code)
                    || PrimeViewCatalog.owned(code)
                    || code.startsWith(PREFIX)
                    || code.startsWith("wx-tvplus-sport-")
                    || ESPN_DEPORTES_CODE.equals(code)) {
                continue;
            }
            highest = Math.max(highest,
                    ((Number) call(channel, "getChannelNumber")).intValue());
            Object addresses = call(channel, "getLiveAddressList");
            // The first regular row with a non-empty address list becomes the template whose
            // classes and fields the new rows copy.
            if (source == null && addresses instanceof List) {
                List<?> values = (List<?>) addresses;
                if (!values.isEmpty()) {
                    source = channel;
                    sourceAddress = values.get(0);
                }
            }
        }
        // Without a template nothing can be constructed, so the list is left as it is.
        if (source == null) {
            return;
        }

        // New rows are collected separately and appended in one batch after all seven have been
        // built; rows that already exist are updated in place.
        List<Object> additions = new ArrayList<>();
        for (int number = 1; number <= 7; number++) {
            // Row 1 is labelled without a number and rows 2 to 7 carry theirs, for example "ESPN
            // 3" with channel number highest + 3.
            String label = number == 1 ? "ESPN" : "ESPN " + number;
            putChannel(additions, existing, source, sourceAddress,
                    PREFIX + number, label, highest + number, url(number),
                    "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png");
        }
        channels.addAll(additions);
    }

    static boolean knownUrl(String url) {
        // The checks run cheapest-first; any catalogue that recognises the url makes it known.
        if (!EasyPlayClient.channelKey(url).isEmpty()) return true;
        if (!PrimeViewCatalog.channelId(url).isEmpty()) return true;
        if (ESPN_DEPORTES_URL.equals(url)) return true;
        for (int i = 1; i <= 7; i++) {
            if (url(i).equals(url)) return true;
        }
        return TvPlusChannels.forUrl(url) != null;
    }

    static String url(int number) {
        // Outside 1 to 7 the result is the empty string, which matches no row, so knownUrl and
        // urlForCode only use numbers in range.
        if (number < 1 || number > 7) {
            return "";
        }
        // Number 1 uses the bare name and numbers 2 to 7 append an underscore and the number; the
        // same name is then repeated as the folder, the .isml directory and the .m3u8 file.
        String location = number == 1 ? "ESPN" : "ESPN_" + number;
        return "https://cdn-one.example/" + location + "/"
                + location + ".isml/" + location + ".m3u8";
    }

    static String urlForCode(String code) {
        // The first catalogue to answer wins; the first two signal no match with null, the next
        // two with an empty string, so later checks only run when earlier ones decline.
        String cristal = CristalEspnChannels.urlForCode(code);
        if (cristal != null) return cristal;
        String tvlokura = TvlokuraChannels.urlForCode(code);
        if (tvlokura != null) return tvlokura;
        String rq = RqTvPlusCatalog.urlForCode(code);
        if (!rq.isEmpty()) return rq;
        String cinema = JrFlixCatalog.urlForCode(code);
        if (!cinema.isEmpty()) return cinema;
        if (ESPN_DEPORTES_CODE.equals(code)) {
            return ESPN_DEPORTES_URL;
        }
        String easyPlay = EasyPlayClient.catalogUrl(code);
        if (!easyPlay.isEmpty()) return easyPlay;
        for (int i = 1; i <= 7; i++) {
            if ((PREFIX + i).equals(code)) return url(i);
        }
        if (PrimeViewCatalog.owned(code)) return PrimeViewCatalog.url(code);
        // The last fallback; whatever TvPlusChannels.urlForCode returns is passed on unchanged.
        return TvPlusChannels.urlForCode(code);
    }

    static void appendPrimeView(List<Object> channels)
            throws ReflectiveOperationException {
        return;
    }

    static void appendEspnDeportes(List<Object> channels)
            throws ReflectiveOperationException {
        Map<String, Object> existing = new HashMap<>();
        Object source = null;
        Object sourceAddress = null;
        int highest = 0;
        for (Object channel : channels) {
            String code = string(channel, "getChannelCode");
            existing.put(code, channel);
            // Unlike appendTo, PREFIX rows count toward the highest number, so this row follows
            // them: with regular rows up to 40 and the PREFIX rows at 41 to 47, it gets 48.
            if (PrimeViewCatalog.owned(code) || ESPN_DEPORTES_CODE.equals(code)) {
                continue;
            }
            highest = Math.max(highest, ((Number) call(channel, "getChannelNumber")).intValue());
            Object addresses = call(channel, "getLiveAddressList");
            if (source == null && addresses instanceof List) {
                List<?> values = (List<?>) addresses;
                if (!values.isEmpty()) {
                    source = channel;
                    sourceAddress = values.get(0);
                }
            }
        }
        if (source == null) return;
        // Added straight to channels; when the code is already in existing, its row is updated in
        // place instead.
        putChannel(channels, existing, source, sourceAddress,
                ESPN_DEPORTES_CODE, "ESPN Deportes", highest + 1, ESPN_DEPORTES_URL,
                "https://upload.wikimedia.org/wikipedia/commons/thumb/2/2f/ESPN_wordmark.svg/960px-ESPN_wordmark.svg.png");
    }

    private static void appendFox(List<Object> channels) throws ReflectiveOperationException {
        if (!easyPlayVisible()) {
            return;
        }
        // The highest number here covers every row, so these rows come after all earlier
        // additions.
        Object source = null;
        Object sourceAddress = null;
        int highest = 0;
        for (Object channel : channels) {
            highest = Math.max(highest, ((Number) call(channel, "getChannelNumber")).intValue());
            Object addresses = call(channel, "getLiveAddressList");
            if (source == null && addresses instanceof List) {
                List<?> values = (List<?>) addresses;
                if (!values.isEmpty()) {
                    source = channel;
                    sourceAddress = values.get(0);
                }
            }
        }
        if (source == null) return;
        // An empty map makes putChannel always construct new rows; duplicates are avoided only
        // because appendTo removed these codes beforehand.
        Map<String, Object> existing = new HashMap<>();
        // Numbers run from highest + 1 to highest + 9 in this fixed order, and an empty icon is
        // passed for each row.
        putChannel(channels, existing, source, sourceAddress,
                FOX_ONE_DISPLAY_CODE, "MXI FOX ONE FHD", highest + 1,
                EasyPlayClient.catalogUrl(FOX_ONE_DISPLAY_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                FOX_ONE_PLUS_DISPLAY_CODE, "MXI FOX ONE plus FHD", highest + 2,
                EasyPlayClient.catalogUrl(FOX_ONE_PLUS_DISPLAY_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                FOX_SPORTS_1_CODE, "MXI FOX SPORTS 1 FHD", highest + 3,
                EasyPlayClient.catalogUrl(FOX_SPORTS_1_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                FOX_SPORTS_2_CODE, "MXI FOX SPORTS 2 FHD", highest + 4,
                EasyPlayClient.catalogUrl(FOX_SPORTS_2_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                FOX_SPORTS_PREMIUM_CODE, "MXI FOX SPORTS PREMIUM", highest + 5,
                EasyPlayClient.catalogUrl(FOX_SPORTS_PREMIUM_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                SKY_SPORT_LALIGA_CODE, "MXI SKY SPORT LA LIGA", highest + 6,
                EasyPlayClient.catalogUrl(SKY_SPORT_LALIGA_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                TUDN_CODE, "TUDN", highest + 7,
                EasyPlayClient.catalogUrl(TUDN_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                ESPN_HD_CODE, "ESPN HD", highest + 8,
                EasyPlayClient.catalogUrl(ESPN_HD_CODE), "");
        putChannel(channels, existing, source, sourceAddress,
                ESPN_2_HD_CODE, "ESPN 2 HD", highest + 9,
                EasyPlayClient.catalogUrl(ESPN_2_HD_CODE), "");
    }

    private static void appendArgentina(List<Object> channels) throws ReflectiveOperationException {
        if (!easyPlayVisible()) return;
        Object source = null; Object sourceAddress = null; int highest = 0;
        for (Object channel : channels) {
            highest = Math.max(highest, ((Number) call(channel, "getChannelNumber")).intValue());
            Object addresses = call(channel, "getLiveAddressList");
            // Same template search as appendFox: the first row with a non-empty address list.
            if (source == null && addresses instanceof List && !((List<?>) addresses).isEmpty()) {
                source = channel; sourceAddress = ((List<?>) addresses).get(0);
            }
        }
        if (source == null) return;
        Map<String, Object> existing = new HashMap<>();
        // Index i gets number highest + i + 1, so with highest 60 the twelve rows get 61 to 72.
        for (int i = 0; i < ARGENTINA_CODES.length; i++) {
            putChannel(channels, existing, source, sourceAddress, ARGENTINA_CODES[i],
                    ARGENTINA_NAMES[i], highest + i + 1,
                    EasyPlayClient.catalogUrl(ARGENTINA_CODES[i]), "");
        }
    }

    private static void appendSpain(List<Object> channels) throws ReflectiveOperationException {
        if (!easyPlayVisible()) return;
        Object source = null; Object sourceAddress = null; int highest = 0;
        for (Object channel : channels) {
            highest = Math.max(highest, ((Number) call(channel, "getChannelNumber")).intValue());
            Object addresses = call(channel, "getLiveAddressList");
            if (source == null && addresses instanceof List && !((List<?>) addresses).isEmpty()) {
                source = channel; sourceAddress = ((List<?>) addresses).get(0);
            }
        }
        if (source == null) return;
        Map<String, Object> existing = new HashMap<>();
        // Same scheme as appendArgentina with the four Spain codes.
        for (int i = 0; i < SPAIN_CODES.length; i++) {
            putChannel(channels, existing, source, sourceAddress, SPAIN_CODES[i],
                    SPAIN_NAMES[i], highest + i + 1,
                    EasyPlayClient.catalogUrl(SPAIN_CODES[i]), "");
        }
    }

    static void putChannel(List<Object> channels, Map<String, Object> existing, Object source,
                           Object sourceAddress, String code, String name, int number,
                           String url, String icon) throws ReflectiveOperationException {
        // A non-numeric quality falls back to "1": "720" is kept, while "HD" or an empty value
        // becomes "1".
        String quality = string(sourceAddress, "getQuality");
        if (!quality.matches("[0-9]+")) {
            quality = "1";
        }
        List<Object> addresses = new ArrayList<>();
        // With a null or empty url the channel gets an empty address list rather than an address
        // with no URL.
        if (url != null && !url.isEmpty()) {
            // The address is built with the template address's own six-String constructor, so it
            // has the same runtime class the host expects.
            Constructor<?> address = sourceAddress.getClass().getConstructor(
                    String.class, String.class, String.class, String.class,
                    String.class, String.class);
            addresses.add(address.newInstance(
                    url,
                    string(sourceAddress, "getCdnType"),
                    quality,
                    PUBLIC_HLS_MARKER,
                    "hls",
                    string(sourceAddress, "getTag")));
        }

        Object channel = existing.get(code);
        // An existing row keeps its object and its constructor fields; only its addresses, quality
        // and both number fields are replaced.
        if (channel != null) {
            channel.getClass().getMethod("setLiveAddressList", List.class)
                    .invoke(channel, addresses);
            channel.getClass().getMethod("setQuality", String.class)
                    .invoke(channel, quality);
            channel.getClass().getMethod("setChannelNumber", int.class)
                    .invoke(channel, number);
            channel.getClass().getMethod("setFixedChannelNumber", String.class)
                    .invoke(channel, Integer.toString(number));
        } else {
            // New rows use the template channel's 17-argument constructor; the display name fills
            // three of the String slots, and the number goes in both as an int and as its decimal
            // string.
            Constructor<?> constructor = source.getClass().getConstructor(
                    String.class, String.class, String.class, int.class, String.class,
                    String.class, String.class, String.class, String.class, String.class,
                    String.class, List.class, boolean.class, boolean.class, String.class,
                    List.class, String.class);
            channel = constructor.newInstance(
                    code,
                    name,
                    name,
                    number,
                    Integer.toString(number),
                    name,
                    icon,
                    string(source, "getSupportVideoType"),
                    "",
                    string(source, "getSupportBusiness"),
                    quality,
                    addresses,
                    false,
                    false,
                    string(source, "getTags"),
                    new ArrayList<Object>(),
                    "");
            channels.add(channel);
        }

        // Runs for updated rows too, so an existing row's name is overwritten; a missing setter is
        // skipped, while any other reflective failure propagates to the caller.
        for (String method : new String[]{"setName", "setAlias", "setShowChannelName"}) {
            try {
                channel.getClass().getMethod(method, String.class).invoke(channel, name);
            } catch (NoSuchMethodException ignored) {
                // Not every channel model has this setter.
            }
        }
        for (String method : new String[]{"setShowIconUrl", "setShowPosterUrl"}) {
            try {
                channel.getClass().getMethod(method, String.class).invoke(channel, icon);
            } catch (NoSuchMethodException ignored) {
                // Not every channel model has this setter.
            }
        }
        try {
            // Loaded through the template's class loader without initialising the class, so the
            // poster type matches the host's channel model.
            Class<?> posterClass = Class.forName(
                    "com.request.result.PosterList", false, source.getClass().getClassLoader());
            // The poster is tagged with file type "icon" and the icon URL, which is what
            // restoreLogo later looks for.
            Object poster = posterClass.getConstructor(
                    String.class, String.class, String.class, String.class, String.class)
                    .newInstance(name, code, "icon", icon, "");
            List<Object> posters = new ArrayList<>();
            posters.add(poster);
            // Replaces any existing poster list with this single entry.
            channel.getClass().getMethod("setPosterList", List.class).invoke(channel, posters);
        } catch (ClassNotFoundException ignored) {
            // Channels are still valid without poster metadata.
        }
    }

    private static boolean displayOnlyCode(String code) {
        // Every code tested here begins with "wx-easyplay-", which foxRows relies on when it
        // strips that prefix.
        return FOX_ONE_DISPLAY_CODE.equals(code) || FOX_ONE_PLUS_DISPLAY_CODE.equals(code)
                || FOX_SPORTS_1_CODE.equals(code) || FOX_SPORTS_2_CODE.equals(code)
                || FOX_SPORTS_PREMIUM_CODE.equals(code) || SKY_SPORT_LALIGA_CODE.equals(code)
                || TUDN_CODE.equals(code) || ESPN_HD_CODE.equals(code)
                || ESPN_2_HD_CODE.equals(code)
                || Arrays.asList(ARGENTINA_CODES).contains(code)
                || Arrays.asList(SPAIN_CODES).contains(code);
    }

    private static String foxRows(List<?> channels) {
        // Builds a log fragment such as "FOX rows=tudn:57,espn-hd:58" from the display-only rows
        // and their channel numbers.
        StringBuilder value = new StringBuilder("FOX rows=");
        boolean any = false;
        for (Object channel : channels) {
            try {
                String code = string(channel, "getChannelCode");
                if (!displayOnlyCode(code)) continue;
                if (any) value.append(',');
                any = true;
                value.append(code.substring("wx-easyplay-".length()))
                        .append(':')
                        .append(call(channel, "getChannelNumber"));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Diagnostic only.
            }
        }
        return any ? value.toString() : "FOX rows=none";
    }

    /** Restores the icon URL of an extra channel from its poster list. */
    public static void restoreLogo(Object channel) {
        // TvlokuraChannels gets the first chance; if it handled the channel, nothing else is done
        // here.
        if (TvlokuraChannels.restoreLogo(channel)) return;
        try {
            String code = string(channel, "getChannelCode");
            // Only the PrimeView, PREFIX, "wx-tvplus-sport-" and ESPN_DEPORTES_CODE rows are
            // restored; every other row returns unchanged.
            if (!PrimeViewCatalog.owned(code) && !code.startsWith(PREFIX)
                    && !code.startsWith("wx-tvplus-sport-")
                    && !ESPN_DEPORTES_CODE.equals(code)) return;
            Object posters = call(channel, "getPosterList");
            if (!(posters instanceof List)) return;
            for (Object poster : (List<?>) posters) {
                String type = string(poster, "getFileType");
                String url = string(poster, "getFileUrl");
                // The first poster of type "icon", in any letter case, with a non-empty URL wins,
                // and the loop stops there.
                if ("icon".equalsIgnoreCase(type) && !url.isEmpty()) {
                    channel.getClass().getMethod("setShowIconUrl", String.class)
                            .invoke(channel, url);
                    return;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Missing logo metadata must not break channel loading.
        }
    }

    /** Loads a bundled asset icon for the extra channels. */
    public static boolean applyBundledIcon(Object channel, ImageView target, Context context) {
        // The delegates are tried in a fixed order and the first that sets an icon ends the
        // search; the lookup below runs only when none of them handled the channel.
        if (CristalEspnChannels.applyIcon(channel, target, context)) return true;
        if (TvlokuraChannels.applyBundledIcon(channel, target, context)) return true;
        if (RqTvPlusCatalog.applyBundledIcon(channel, target, context)) return true;
        if (JrFlixCatalog.applyBundledIcon(channel, target, context)) return true;
        try {
            String code = string(channel, "getChannelCode");
            String asset = null;
            if (PrimeViewCatalog.owned(code)) {
                // Scans every PrimeView id and takes the asset of the matching "wx-primeview-"
                // code; with no match, asset stays null and the method returns false.
                for (int i = 0; i < PrimeViewCatalog.IDS.length; i++) {
                    if (code.equals("wx-primeview-" + PrimeViewCatalog.IDS[i])) {
                        asset = "extra_channel_icons/" + PrimeViewCatalog.icon(i);
                    }
                }
            } else if (code.startsWith(PREFIX) || ESPN_DEPORTES_CODE.equals(code)) {
                asset = "extra_channel_icons/gol_espn.png";
            } else if (code.startsWith("wx-tvplus-sport-")) {
                // The code suffix names the asset: "wx-tvplus-sport-5" maps to
                // "extra_channel_icons/tvplus_5.png".
                asset = "extra_channel_icons/tvplus_"
                        + code.substring("wx-tvplus-sport-".length()) + ".png";
            }
            if (asset == null) return false;
            Bitmap bitmap;
            // The lock covers the lookup, the decode and the put, so concurrent callers never
            // decode the same asset twice.
            synchronized (ICON_CACHE) {
                bitmap = ICON_CACHE.get(asset);
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if ("extra_channel_icons/tvplus_5.png".equals(asset)
                            || "extra_channel_icons/tvplus_7.png".equals(asset)
                            || "extra_channel_icons/tvplus_9.png".equals(asset)) {
                    }
                    // The sample size from ImageSizing.channelSample decides how far each asset is
                    // downscaled while it is decoded.
                    options.inSampleSize = ImageSizing.channelSample(asset);
                    try (InputStream input = context.getAssets().open(asset)) {
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                    }
                    // A failed decode is not cached, so the next call tries the asset again.
                    if (bitmap == null) return false;
                    ICON_CACHE.put(asset, bitmap);
                }
            }
            target.setImageBitmap(bitmap);
            return true;
        } catch (Exception ignored) {
            // A missing asset, an I/O error or a reflection failure all report that no icon was
            // set, letting the caller fall back.
            return false;
        }
    }

    static Object call(Object target, String method)
            throws ReflectiveOperationException {
        // getMethod finds only public methods, inherited ones included; a missing name throws
        // NoSuchMethodException to the caller.
        Method invoked = target.getClass().getMethod(method);
        invoked.setAccessible(true);
        return invoked.invoke(target);
    }

    static String string(Object target, String method)
            throws ReflectiveOperationException {
        Object value = call(target, method);
        // A null result becomes the empty string, so callers can use startsWith and equals on it
        // without a null check.
        return value == null ? "" : value.toString();
    }
}
