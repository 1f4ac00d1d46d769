/*
 * Finds the ids of sports categories in the app's category list and merges channels accepted by
 * owned into the lists the cache holds for them. categories is the entry point. It hands the list
 * to JrFlixCinemaCategory.columns, replaces sportsIds, then backfills using the list returned by
 * the cache's i() as the source. copyAdditions works under the target list's lock: it drops hidden
 * channels and duplicates, swaps in source objects, appends missing ones, then moves fixed groups
 * to the end. Reflective failures are swallowed, leaving lists as they were.
 */
package app.elvolia;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adds the extra channels to the app's native sports categories, found by name
 * through reflection on the category and channel objects.
 */
public final class ExtraTvCategories {

    /**
     * Volatile and replaced whole by an unmodifiable set, so readers see either the old set or the
     * new one. It stays empty until categories runs, so until then accepts returns false and
     * backfillFrom does nothing.
     */
    private static volatile Set<Integer> sportsIds = Collections.emptySet();

    private ExtraTvCategories() {
    }

    public static void categories(List<?> original) {
        JrFlixCinemaCategory.columns(original);
        sportsIds = Collections.unmodifiableSet(discover(original));
        log("Sports category IDs: " + sportsIds);
        backfill();
    }

    /**
     * Any one of getName, getAlias or getCode matching is enough. Each text is decomposed,
     * stripped of marks, lowercased and cut to letters, so "Dépor-tes" becomes "deportes". The id
     * is kept only if getId returns a Number. A category missing any getter is skipped entirely,
     * because the exception is caught outside the getter loop. A null list gives an empty set.
     */
    static Set<Integer> discover(List<?> categories) {
        Set<Integer> result = new LinkedHashSet<>();
        if (categories == null) return result;
        for (Object category : categories) {
            if (category == null) continue;
            try {
                boolean sports = false;
                for (String getter : new String[]{"getName", "getAlias", "getCode"}) {
                    Object value = call(category, getter);
                    String text = Normalizer.normalize(
                            value == null ? "" : value.toString(),
                            Normalizer.Form.NFD);
                    text = text.replaceAll("\\p{M}+", "")
                            .toLowerCase(Locale.ROOT)
                            .replaceAll("[^a-z]", "");
                    if (text.equals("deportes")
                            || text.equals("deporte")
                            || text.equals("sports")) {
                        sports = true;
                    }
                }
                if (!sports) continue;
                Object id = call(category, "getId");
                if (id instanceof Number) result.add(((Number) id).intValue());
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return result;
    }

    public static boolean accepts(int id) {
        return sportsIds.contains(id);
    }

    // Applies the additions to the sports categories already held in the cache.
    public static void backfill() {
        try {
            Object original = call(cache(), "i");
            if (original instanceof List) backfillFrom((List<?>) original);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * For each sports id, the cached list is fetched through j(int) and the source merged into it;
     * non-lists and the source itself are skipped. The logged count covers all owned channels
     * after the merge. One failure stops the remaining ids.
     */
    public static void backfillFrom(List<?> source) {
        if (source == null || source.isEmpty() || sportsIds.isEmpty()) return;
        try {
            Object cache = cache();
            Method getter =
                    cache.getClass().getMethod("j", int.class);
            for (int id : sportsIds) {
                Object cached = getter.invoke(cache, id);
                if (!(cached instanceof List) || cached == source) continue;
                List<Object> category = (List<Object>) cached;
                copyAdditions(category, source);
                int count = 0;
                for (Object channel : category) {
                    if (owned(code(channel))) count++;
                }
                log("Sports category " + id + ": " + count
                        + " additional channels ready");
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * The target must be mutable. If it is null or is the source itself, only moveToEnd runs. The
     * source is read through a snapshot, and its owned, non-hidden channels are gathered by code,
     * with their logos restored.
     */
    public static void copyAdditions(List<Object> target, List<?> source) {
        if (target == null || source == null || target == source) {
            CristalEspnChannels.moveToEnd(target);
            return;
        }
        Map<String, Object> additions = new LinkedHashMap<>();
        for (Object channel : new ArrayList<>(source)) {
            String code = code(channel);
            if (hidden(code) || !owned(code)) continue;
            ExtraTvChannels.restoreLogo(channel);
            LegacyFunctions.putIfAbsent(additions, code, channel);
        }

        // Hidden channels are removed, non-owned ones are left as they are, and repeat copies of
        // an owned code are removed. The first copy is replaced by the source object with that
        // code. Missing codes are then appended in source order. Given owned A and B, target [A,
        // x, A] with source [A', B] becomes [A', x, B].
        synchronized (target) {
            Set<String> present = new HashSet<>();
            ListIterator<Object> iterator = target.listIterator();
            while (iterator.hasNext()) {
                Object channel = iterator.next();
                String code = code(channel);
                if (hidden(code)) {
                    iterator.remove();
                    continue;
                }
                if (!owned(code)) continue;
                if (!present.add(code)) {
                    iterator.remove();
                    continue;
                }
                Object restored = additions.get(code);
                if (restored != null && restored != channel) iterator.set(restored);
            }
            for (Map.Entry<String, Object> entry : additions.entrySet()) {
                if (present.add(entry.getKey())) target.add(entry.getValue());
            }
            // Move these channels to the end, ahead of the group placed
            // last by CristalEspnChannels.moveToEnd.
            for (String code : new String[] {
                    "wx-easyplay-fox-one-display",
                    "wx-easyplay-fox-one-plus-display",
                    "wx-easyplay-fox-sports-1",
                    "wx-easyplay-fox-sports-2",
                    "wx-easyplay-fox-sports-premium",
                    "wx-easyplay-sky-sport-laliga",
                    "wx-easyplay-tudn",
                    "wx-easyplay-espn-hd",
                    "wx-easyplay-espn-2-hd"}) {
                // Every copy of each listed code is removed and the last one re-added, so these
                // codes end up at the tail in array order.
                Object moved = null;
                ListIterator<Object> position = target.listIterator();
                while (position.hasNext()) {
                    Object channel = position.next();
                    if (code.equals(code(channel))) {
                        position.remove();
                        moved = channel;
                    }
                }
                if (moved != null) target.add(moved);
            }
            // The same is done for ARGENTINA_CODES and then SPAIN_CODES. Before moveToEnd runs,
            // the order is therefore the fixed group, then Argentina, then Spain.
            for (String code : ExtraTvChannels.ARGENTINA_CODES) {
                Object moved = null;
                ListIterator<Object> position = target.listIterator();
                while (position.hasNext()) {
                    Object channel = position.next();
                    if (code.equals(code(channel))) {
                        position.remove();
                        moved = channel;
                    }
                }
                if (moved != null) target.add(moved);
            }
            for (String code : ExtraTvChannels.SPAIN_CODES) {
                Object moved = null;
                ListIterator<Object> position = target.listIterator();
                while (position.hasNext()) {
                    Object channel = position.next();
                    if (code.equals(code(channel))) {
                        position.remove();
                        moved = channel;
                    }
                }
                if (moved != null) target.add(moved);
            }
        }
        // Runs after the lock is released.
        CristalEspnChannels.moveToEnd(target);
    }

    // Removes the hidden channels from a recreated category.
    public static void hidePrimeView(List<Object> recreatedCategory) {
        // Applies the same hidden rule as copyAdditions, under the list's lock.
        if (recreatedCategory == null) return;
        synchronized (recreatedCategory) {
            ListIterator<Object> iterator =
                    recreatedCategory.listIterator();
            while (iterator.hasNext()) {
                if (hidden(code(iterator.next()))) iterator.remove();
            }
        }
    }

    /**
     * The order matters. The three catalogs checked first can still claim the two jrflix codes
     * that are rejected next, before JrFlixCatalog is consulted.
     */
    private static boolean owned(String code) {
        if (CristalEspnChannels.owned(code)) return true;
        if (TvlokuraChannels.sportsOwned(code)) return true;
        if (RqTvPlusCatalog.owned(code)) return true;
        if ("wx-jrflix-space-hd".equals(code)
                || "wx-jrflix-universal-premier".equals(code)) return false;
        if (JrFlixCatalog.owned(code)) return true;
        return PrimeViewCatalog.owned(code)
                || "wx-espn-deportes-hd".equals(code)
                || "wx-easyplay-fox-one-display".equals(code)
                || "wx-easyplay-fox-one-plus-display".equals(code)
                || "wx-easyplay-fox-sports-1".equals(code)
                || "wx-easyplay-fox-sports-2".equals(code)
                || "wx-easyplay-fox-sports-premium".equals(code)
                || "wx-easyplay-sky-sport-laliga".equals(code)
                || "wx-easyplay-tudn".equals(code)
                || "wx-easyplay-espn-hd".equals(code)
                || "wx-easyplay-espn-2-hd".equals(code)
                || Arrays.asList(ExtraTvChannels.ARGENTINA_CODES).contains(code)
                || Arrays.asList(ExtraTvChannels.SPAIN_CODES).contains(code)
                || code.startsWith("wx-gol-espn-")
                || code.startsWith("wx-tvplus-sport-");
    }

    /**
     * Never returns null: a missing getter, an exception or a null value all give "".
     */
    private static String code(Object channel) {
        try {
            Object value = call(channel, "getChannelCode");
            return value == null ? "" : value.toString();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return "";
        }
    }

    private static Object cache() throws ReflectiveOperationException {
        // Reads the public static field a of c8.f, loaded by name. If either is absent it throws,
        // and callers swallow that.
        return Class.forName("c8.f").getField("a").get(null);
    }

    private static Object call(Object target, String name)
            throws ReflectiveOperationException {
        // getMethod finds only public methods, including inherited ones; setAccessible also allows
        // calls through a non-public class.
        Method method = target.getClass().getMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static void log(String message) {
        // Logging failures are swallowed so they never interrupt a merge.
        try {
            Log.i("WiwyTvExtra", message);
        } catch (RuntimeException ignored) {
        }
    }

    private static boolean hidden(String code) {
        // Channels with this first prefix also pass owned, yet copyAdditions and hidePrimeView
        // always remove them.
        return (code != null && code.startsWith("wx-gol-espn-"))
                || PrimeViewCatalog.owned(code)
                || ExtraTvChannels.hiddenEasyPlay(code);
    }
}
