/*
 * Sorts live-TV categories into cinema and adult id sets from their normalized name, alias or
 * code, then rewrites the channel lists delivered for those categories. Adult categories get
 * JrFlixCatalog's adult channels, and cinema categories get the channels listed in CODES, either
 * reused from existing channels or built from a template channel. A TV request is split into
 * beginTv and finishTv, and a mobile one into beginMobile and finishMobile, with the id carried in
 * a ThreadLocal, so each pair must run on the same thread. Category, channel and cache objects are
 * reached only through reflection by method and field name.
 */
package app.elvolia;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the Cine y Series and adult categories and adds the extra cinema
 * channels or adult channels to their channel lists.
 */
public final class JrFlixCinemaCategory {
    /**
     * CODES, NAMES and ICONS are parallel arrays: index i of each describes the same extra
     * channel, so they must keep equal length and matching order.
     */
    static final String[] CODES =
            {"wx-jrflix-space-hd", "wx-jrflix-universal-premier"};
    static final String[] NAMES =
            {"SPACE HD", "Universal Premier"};
    static final String[] ICONS =
            {"budtv_space_hd.png", "budtv_universal_premier.jpg"};
    /**
     * Category ids recognized as cinema; filled by column and read by tv, mobile and backfill.
     */
    private static final Set<Integer> CINEMA =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Adult category ids; besides column and adultCategory, the static block below seeds 6718 so
     * that id counts as adult before any category list is seen.
     */
    private static final Set<Integer> ADULTS =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Channel objects for the TV path keyed by code; populateTv treats its work as done once this
     * holds one entry per CODES element.
     */
    private static final Map<String, Object> TV =
            new ConcurrentHashMap<String, Object>();
    /**
     * Holds {id, previous list} from beginTv until finishTv on the same thread.
     */
    private static final ThreadLocal<Object[]> TV_REQUEST =
            new ThreadLocal<Object[]>();
    private static final ThreadLocal<Integer> MOBILE_REQUEST =
            new ThreadLocal<Integer>();

    static { ADULTS.add(6718); }

    /**
     * Calling beginTv twice before finishTv keeps only the later pair.
     */
    public static void beginTv(int id, List<?> previous) {
        TV_REQUEST.set(new Object[]{id, previous});
    }

    @SuppressWarnings("unchecked")
    public static void finishTv() {
        Object[] request = TV_REQUEST.get();
        // Removing before calling tv leaves no stale request on this thread even if tv throws.
        TV_REQUEST.remove();
        if (request != null) {
            tv((Integer) request[0], (List<Object>) request[1]);
        }
    }

    public static void beginMobile(int id) {
        MOBILE_REQUEST.set(id);
    }

    /**
     * Without a preceding beginMobile on this thread, previous comes back unchanged; otherwise the
     * result of mobile, which may be a new list.
     */
    public static List<?> finishMobile(List<?> previous) {
        Integer id = MOBILE_REQUEST.get();
        MOBILE_REQUEST.remove();
        return id != null ? mobile(previous, id) : previous;
    }

    private JrFlixCinemaCategory() {
    }

    public static boolean isCinemaCode(String code) {
        for (String known : CODES) if (known.equals(code)) return true;
        return false;
    }

    /**
     * getMethod finds only public methods, inherited ones included; lookup or invocation failures
     * propagate to the caller.
     */
    private static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Any failure yields "", which isCinemaCode never matches; a null code becomes the text
     * "null".
     */
    private static String code(Object channel) {
        try { return String.valueOf(call(channel, "getChannelCode")); }
        catch (Exception ignored) { return ""; }
    }

    /**
     * Reads a static field, since get is passed null; the field must be declared on exactly this
     * class.
     */
    private static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Decomposes accents, drops the marks, lowercases and keeps only a to z, so "Cine y Series"
     * becomes "cineyseries" and "Películas" becomes "peliculas".
     */
    private static String normal(Object value) {
        return Normalizer.normalize(String.valueOf(value), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z]", "");
    }

    /**
     * Tries name, alias, then code; within each label "adult" is tested before the cinema
     * spellings, and the first hit classifies the id and stops. A getter that throws is skipped.
     * "Movies and Series" normalizes to "moviesandseries" and matches, while "Movies & Series"
     * gives "moviesseries" and does not.
     */
    public static void column(int id, Object category) {
        for (String getter : new String[]{"getName", "getAlias", "getCode"}) {
            try {
                String value = normal(call(category, getter));
                if (value.contains("adult")) {
                    ADULTS.add(id);
                    Log.i("WiwyBudTvAdults", "Adultos category=" + id + " label=" + value);
                    return;
                }
                if (value.equals("cineyseries") || value.equals("cineseries")
                        || value.equals("moviesandseries")) {
                    CINEMA.add(id);
                    Log.i("WiwyBudTvCinema", "Cine y Series category=" + id);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Categories whose getId fails or is not a Number are skipped; backfill runs after every call,
     * even with null, so lists already cached get their extras.
     */
    public static void columns(List<?> categories) {
        if (categories != null) for (Object category : categories) {
            try { column(((Number) call(category, "getId")).intValue(), category); }
            catch (Exception ignored) {
            }
        }
        backfill();
    }

    /**
     * Later channels with the same code replace earlier ones in TV.
     */
    public static void rememberAll(List<?> channels) {
        if (channels != null) for (Object channel : channels) {
            String value = code(channel);
            if (isCinemaCode(value)) TV.put(value, channel);
        }
        backfill();
    }

    /**
     * Returns static field a of class c8.f; throws if either is absent.
     */
    private static Object cache() throws Exception {
        return field(Class.forName("c8.f"), "a");
    }

    /**
     * Known ids answer at once. Otherwise the category returned by m on the cache counts as adult
     * only when its id equals categoryId, and is then added to ADULTS so later calls hit the set;
     * the combined label is only logged. Any reflection failure means false.
     */
    private static boolean adultCategory(int categoryId) {
        if (ADULTS.contains(categoryId)) return true;
        try {
            Object category = call(cache(), "m");
            if (category == null || ((Number) call(category, "getId")).intValue() != categoryId) {
                return false;
            }
            String label = normal(call(category, "getName"))
                    + normal(call(category, "getAlias"))
                    + normal(call(category, "getCode"));
            ADULTS.add(categoryId);
            Log.i("WiwyBudTvAdults",
                    "Restricted live category matched id=" + categoryId
                            + " label=" + label);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static void backfill() {
        // Returns when there is nothing to add: no adult ids and either no cinema ids or no
        // remembered cinema channels.
        if ((TV.isEmpty() || CINEMA.isEmpty()) && ADULTS.isEmpty()) return;
        try {
            Object cache = cache();
            // j(int) is used as the cached channel list for a category; non-list results are
            // skipped, and any reflection failure abandons the rest of the backfill.
            Method channels = cache.getClass().getMethod("j", int.class);
            for (int id : CINEMA) {
                Object value = channels.invoke(cache, id);
                if (value instanceof List) tv(id, (List<Object>) value);
            }
            // Adult ids also go through tv, which takes its adult branch for them.
            for (int id : ADULTS) {
                Object value = channels.invoke(cache, id);
                if (value instanceof List) tv(id, (List<Object>) value);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills TV with one channel per code: first from the full list returned by i on the cache,
     * after RqTvPlusCatalog.append has added to it, then by building the missing ones from a
     * template channel. The early returns avoid all that work once TV is full.
     */
    @SuppressWarnings("unchecked")
    private static void populateTv(List<?> channels) throws Exception {
        if (TV.size() == CODES.length) return;
        Object all = call(cache(), "i");
        if (all instanceof List) {
            List<Object> loaded = (List<Object>) all;
            RqTvPlusCatalog.append(loaded);
            for (Object channel : loaded) {
                String value = code(channel);
                if (isCinemaCode(value)) TV.put(value, channel);
            }
        }
        // Scanning the loaded list can complete TV, in which case nothing needs building.
        if (TV.size() == CODES.length) return;
        // The first channel with a live address serves as template for the extra channels.
        Object seed = null;
        Object host = null;
        for (Object channel : channels) {
            Object addresses = call(channel, "getLiveAddressList");
            if (addresses instanceof List && !((List<?>) addresses).isEmpty()) {
                seed = channel;
                host = ((List<?>) addresses).get(0);
                break;
            }
        }
        // With no channel carrying a live address nothing is built, and tv adds only what TV
        // already holds.
        if (seed == null) return;

        Method putChannel = Class.forName("app.elvolia.ExtraTvChannels")
                .getDeclaredMethod("putChannel", List.class, Map.class, Object.class,
                        Object.class, String.class, String.class, int.class,
                        String.class, String.class);
        putChannel.setAccessible(true);
        // Scratch containers for putChannel; only staged is read back.
        List<Object> staged = new ArrayList<Object>();
        Map<Integer, Object> byNumber = new LinkedHashMap<Integer, Object>();
        for (int index = 0; index < CODES.length; index++) {
            // Numbers continue after the current list: with 40 channels the extras get 41 and 42.
            // The stream URL comes from JrFlixRemoteConfig.url with the fixed m3u8 address as its
            // second argument.
            putChannel.invoke(null, staged, byNumber, seed, host, CODES[index],
                    NAMES[index], channels.size() + index + 1,
                    JrFlixRemoteConfig.url(CODES[index],
                            "http://live.btv.mx:9000/hls/budtvline/pending/"
                                    + CODES[index] + ".m3u8"),
                    "file:///android_asset/extra_channel_icons/" + ICONS[index]);
        }
        // Built channels are keyed by the code they report, so one reporting a code outside CODES
        // is never picked up by tv.
        for (Object channel : staged) TV.put(code(channel), channel);
    }

    /**
     * Passes the list to TvlokuraChannels before the null check, so that call can receive null.
     * Adult categories get JrFlixCatalog.appendAdults and stop; ids in neither set are left
     * untouched.
     */
    @SuppressWarnings("unchecked")
    public static void tv(int id, List<?> previous) {
        TvlokuraChannels.appendCinemaForCategory(id, (List<Object>) previous);
        if (previous == null) return;
        if (adultCategory(id)) {
            JrFlixCatalog.appendAdults(previous);
            Log.i("WiwyBudTvAdults",
                    "Adultos category delivered channel=" + previous.size());
            return;
        }
        if (!CINEMA.contains(id)) return;
        try {
            populateTv(previous);
            // The list is edited in place under its own monitor; removing every extra first and
            // then re-adding from TV keeps each extra once, in CODES order, at the end, however
            // often tv runs on the same list.
            synchronized (previous) {
                // Walking backwards keeps removals from shifting indexes not yet visited.
                for (int index = previous.size() - 1; index >= 0; index--) {
                    if (isCinemaCode(code(previous.get(index)))) previous.remove(index);
                }
                for (String value : CODES) {
                    Object channel = TV.get(value);
                    if (channel != null) ((List<Object>) previous).add(channel);
                }
            }
            Log.i("WiwyBudTvCinema",
                    "TV Cine y Series delivered category=" + id
                            + " channels=" + TV.size());
        } catch (Exception exception) {
            Log.w("WiwyBudTvCinema", "TV category unavailable", exception);
        }
    }

    /**
     * Ids in MobileExtraChannels.allIds come back untouched. Otherwise a copy without CODES
     * channels is built: adult ids get adult channels appended, other non-cinema ids get the copy
     * only if something was removed, and cinema ids get the canonical extras appended with fresh
     * numbers.
     */
    @SuppressWarnings("unchecked")
    public static List<?> mobile(List<?> items, int id) {
        if (items == null) return null;
        try {
            Class<?> registryType = Class.forName("app.elvolia.MobileExtraChannels");
            Set<Integer> all = (Set<Integer>) field(registryType, "allIds");
            if (all.contains(id)) return items;

            List<Object> official = new ArrayList<Object>();
            for (Object current : items) if (!isCinemaCode(code(current))) official.add(current);
            if (ADULTS.contains(id)) {
                JrFlixCatalog.appendAdults(official);
                Log.i("WiwyBudTvAdults",
                        "Mobile Adultos delivered category=" + id
                                + " channels=" + official.size());
                return official;
            }
            if (!CINEMA.contains(id)) {
                return official.size() != items.size() ? official : items;
            }

            // Locking the registry class makes concurrent callers see canonical filled once;
            // create receives the first item with a live address and the first such address.
            synchronized (registryType) {
                Map<String, Object> canonical =
                        (Map<String, Object>) field(registryType, "canonical");
                if (canonical.isEmpty()) {
                    for (Object item : items) {
                        Object addresses = call(item, "getLiveAddressList");
                        if (addresses instanceof List && !((List<?>) addresses).isEmpty()) {
                            Method create = registryType.getDeclaredMethod("create",
                                    Object.class, Object.class);
                            create.setAccessible(true);
                            create.invoke(null, item, ((List<?>) addresses).get(0));
                            break;
                        }
                    }
                }

                Method numbered = registryType.getDeclaredMethod("withNumber",
                        Object.class, int.class);
                numbered.setAccessible(true);
                for (String value : CODES) {
                    Object channel = canonical.get(value);
                    if (channel != null) {
                        // Each extra is numbered after the rows before it: with 30 official rows
                        // the two extras become 31 and 32.
                        official.add(numbered.invoke(null, channel, official.size() + 1));
                    }
                }
            }
            Log.i("WiwyBudTvCinema",
                    "Mobile Cine y Series delivered category=" + id
                            + " rows=" + official.size());
            return official;
        } catch (Exception exception) {
            Log.w("WiwyBudTvCinema", "Mobile category unavailable", exception);
            // On any failure the caller gets the original list, extras included.
            return items;
        }
    }
}
