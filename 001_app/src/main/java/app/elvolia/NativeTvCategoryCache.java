/*
 * Keeps, for selected channel categories, a saved list of channel codes and numbers so that a
 * category's rows can be rebuilt from the full channel list before they load by the usual path.
 * warm registers categories and queues a read per id on the single DISK thread. read checks the
 * saved data's age and posts commit to the main thread, which rebuilds the rows and pushes them
 * back through N. remember captures row lists handed to it and serializes a snapshot on DISK. The
 * sets PUBLIC, SPORTS and PENDING are shared across threads, and RESTORING marks the main-thread
 * calls this class makes itself.
 */
package app.elvolia;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeTvCategoryCache {
    /**
     * PREFIX plus a category id is the key for that category's saved rows; INDEX is the key for
     * the JSON array of ids that warm last accepted.
     */
    private static final String PREFIX = "wiwy-category-v1-", INDEX = "wiwy-category-index-v1", TAG = "WiwyTvCache";
    /**
     * TTL is 30 minutes in milliseconds (1,800,000), the longest age read accepts; READY_WAIT is
     * the 15 seconds commit keeps retrying while the full list is empty.
     */
    private static final long TTL = 30L * 60L * 1000L, READY_WAIT = 15000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Ids that remember will save; warm and catalogStored add to it and nothing removes from it.
     */
    private static final Set<Integer> PUBLIC = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Subset of registered ids whose name, alias or code matches the sports words; only these get
     * appendSports.
     */
    private static final Set<Integer> SPORTS = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Ids with a read or commit in flight; add returning false stops a second one being queued,
     * and every exit path removes the id except a scheduled retry.
     */
    private static final Set<Integer> PENDING = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Makes the index replay in catalogStored happen at most once per process.
     */
    private static final AtomicBoolean EARLY = new AtomicBoolean();
    /**
     * Set only around the N calls so that remember, if reached on the same thread during them,
     * returns without saving the list this class just built.
     */
    private static final ThreadLocal<Boolean> RESTORING = new ThreadLocal<Boolean>();
    /**
     * One thread, so queued reads and writes run in submission order; daemon so it never keeps the
     * process alive.
     */
    private static final ExecutorService DISK =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "WiwyTvCategoryCache");
                t.setDaemon(true);
                return t;
            });

    private NativeTvCategoryCache() {
    }

    // Reads the static instance field "a" of the given host class.
    private static Object singleton(String className) throws Exception {
        // Throws if the class or field is absent; every caller catches and logs.
        Field f = Class.forName(className).getDeclaredField("a");
        f.setAccessible(true);
        return f.get(null);
    }

    // Invokes a declared method, searching up the class hierarchy.
    private static Object call(Object target, String name, Class<?>[] types, Object... args)
            throws Exception {
        // Starts at the runtime class and walks up, so a private method declared in a superclass
        // is found; parameter types must match exactly, such as int.class rather than
        // Integer.class.
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Null and anything that is not a List count as absent, as does an empty list.
     */
    private static boolean present(Object value) {
        return value instanceof List<?> && !((List<?>) value).isEmpty();
    }

    /**
     * NFD splits accented letters, the mark removal drops the accents, and everything but a to z
     * is stripped; for example "En Vivo Gratis" becomes "envivogratis" and "Deportes 24/7" becomes
     * "deportes".
     */
    private static String normal(Object value) {
        return Normalizer.normalize(String.valueOf(value), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    /**
     * True if any of the three getters matches; sports words match as substrings, the others only
     * exactly, so "Cine y Series" passes but "Cine y Series HD" does not. A missing getter throws,
     * and warm then skips that category.
     */
    private static boolean accepted(Object category) throws Exception {
        for (String name : new String[]{"getName", "getAlias", "getCode"}) {
            String id = normal(call(category, name, new Class<?>[0]));
            if (id.contains("deporte") || id.contains("sports") || id.equals("envivo")
                    || id.equals("envivogratis") || id.equals("vivogratis")
                    || id.equals("cineyseries") || id.equals("cineseries")) return true;
        }
        return false;
    }

    /**
     * Same getters and normalization as accepted, but only the two sports words count.
     */
    private static boolean sportsColumn(Object category) throws Exception {
        for (String n : new String[]{"getName", "getAlias", "getCode"}) {
            String id = normal(call(category, n, new Class<?>[0]));
            if (id.contains("deporte") || id.contains("sports")) return true;
        }
        return false;
    }

    /**
     * Iterates a copy of the caller's list; each accepted id is registered, gets a read queued
     * unless already pending, and is kept in input order for the index.
     */
    public static void warm(List<?> categories) {
        if (categories == null) return;
        List<Integer> ordered = new ArrayList<Integer>();
        for (Object category : new ArrayList<Object>(categories)) {
            if (category == null) continue;
            try {
                if (accepted(category)) {
                    // A non-Number id throws here and the category is skipped by the catch below.
                    int id = ((Number) call(category, "getId", new Class<?>[0])).intValue();
                    PUBLIC.add(id);
                    if (sportsColumn(category)) { SPORTS.add(id); Log.i(TAG, "Sports category registered id=" + id); }
                    ordered.add(id);
                    if (PENDING.add(id)) {
                        final long started = SystemClock.elapsedRealtime();
                        DISK.execute(() -> read(id, started));
                    }
                }
            } catch (Exception e) { Log.w(TAG, "Category cache not scheduled", e); }
        }
        // Queued after this call's reads, so on the single DISK thread the index is handed to g
        // only once they have run.
        if (!ordered.isEmpty()) DISK.execute(() -> {
            try { call(singleton("xa.k"), "g",
                    new Class<?>[]{String.class, String.class},
                    INDEX, new JSONArray(ordered).toString()); }
            catch (Exception e) { Log.w(TAG, "Category index not saved", e); }
        });
    }

    /**
     * Runs on the main thread; for each sports id whose current list is non-empty, adds the extra
     * rows, reorders, pushes the list through N, then reorders the list j returns afterwards.
     */
    public static void refreshSportsWithLtscores() {
        MAIN.post(() -> {
            // Iterating a snapshot avoids holding the synchronized set's lock during the
            // reflective calls.
            for (int id : new ArrayList<Integer>(SPORTS)) {
                try {
                    Object source = singleton("c8.f");
                    Object current = call(source, "j", new Class<?>[]{int.class}, id);
                    if (!present(current)) continue;
                    List<Object> composed = new ArrayList<Object>((List<?>) current);
                    LtscoresTvChannels.appendSports(composed);
                    orderSportsEntries(composed);
                    // Cleared in finally so a failing N never leaves remember disabled on the main
                    // thread.
                    RESTORING.set(true);
                    try {
                        call(source, "N", new Class<?>[]{int.class, List.class}, id, composed);
                        Object active = call(source, "j", new Class<?>[]{int.class}, id);
                        if (active instanceof List<?>) LtscoresTvChannels.moveToEnd((List<?>) active);
                    } finally {
                        RESTORING.remove();
                    }
                    Log.i(TAG, "LTScores TV channels applied to Deportes category="
                            + id + " rows=" + composed.size());
                } catch (Exception e) {
                    Log.w(TAG, "LTScores TV channels could not refresh Deportes cache", e);
                }
            }
        });
    }

    /**
     * Acts only when o returns publicId and only on the first such call; it then reads the saved
     * index back through f with INDEX and queues read for each id not already pending.
     */
    public static void catalogStored(int publicId) {
        try {
            if (((Number) call(singleton("c8.f"), "o", new Class<?>[0])).intValue() != publicId
                    || !EARLY.compareAndSet(false, true)) return;
            DISK.execute(() -> {
                try {
                    String raw = (String) call(singleton("xa.k"), "f",
                            new Class<?>[]{String.class}, INDEX);
                    if (raw == null || raw.isEmpty()) return;
                    JSONArray ids = new JSONArray(raw);
                    for (int i = 0; i < ids.length(); i++) {
                        int id = ids.getInt(i);
                        PUBLIC.add(id);
                        if (PENDING.add(id)) {
                            final long started = SystemClock.elapsedRealtime();
                            // Called directly since this already runs on DISK.
                            read(id, started);
                        }
                    }
                } catch (Exception e) { Log.w(TAG, "Early category cache unavailable", e); }
            });
        } catch (Exception e) { Log.w(TAG, "Complete catalog notification unavailable", e); }
    }

    /**
     * Returns early while RESTORING is set, for unregistered ids, or for empty lists; otherwise it
     * edits the caller's list in place before saving.
     */
    public static void remember(int publicId, List<?> entries) {
        if (Boolean.TRUE.equals(RESTORING.get()) || !PUBLIC.contains(publicId) || !present(entries)) {
            return;
        }
        if (SPORTS.contains(publicId)) {
            // A failure here is logged and the list is still reordered and saved.
            try { LtscoresTvChannels.appendSports((List<Object>) entries); }
            catch (Exception e) {
                Log.w(TAG, "LTScores rows not added to Deportes cache", e);
            }
        }
        orderSportsEntries(entries);
        // The copy fixes the rows that the background task serializes, whatever later happens to
        // the caller's list.
        final List<Object> copy = new ArrayList<Object>(entries);
        DISK.execute(() -> {
            try {
                JSONArray rows = new JSONArray();
                for (Object entry : copy) {
                    String code = (String) call(entry, "getChannelCode", new Class<?>[0]);
                    int number = ((Number) call(entry, "getChannelNumber", new Class<?>[0])).intValue();
                    // Rows without a code are skipped; if none remain nothing is handed to g,
                    // though the log still reports rows=0.
                    if (code != null && !code.isEmpty()) rows.put(new JSONObject().put("code", code).put("number", number));
                }
                if (rows.length() > 0) {
                    // savedAt is wall-clock milliseconds, compared against TTL in read.
                    JSONObject cache = new JSONObject().put("savedAt", System.currentTimeMillis()).put("rows", rows);
                    call(singleton("xa.k"), "g", new Class<?>[]{String.class, String.class},
                            PREFIX + publicId, cache.toString());
                }
                Log.i(TAG, "Saved membership category=" + publicId + " rows=" + rows.length());
            } catch (Exception e) { Log.w(TAG, "Category membership not saved", e); }
        });
    }

    /**
     * Runs on DISK; a missing, expired or unreadable entry drops the id from PENDING so a later
     * warm can queue it again.
     */
    private static void read(int publicId, long started) {
        try {
            String raw = (String) call(singleton("xa.k"), "f", new Class<?>[]{String.class}, PREFIX + publicId);
            if (raw == null || raw.isEmpty()) {
                PENDING.remove(publicId);
                Log.i(TAG, "No saved membership category=" + publicId + "; native loading retained");
                return;
            }
            JSONObject cache = new JSONObject(raw);
            long age = System.currentTimeMillis() - cache.getLong("savedAt");
            // Saved ten minutes ago gives age 600,000, under TTL, so rows are posted; a negative
            // age, from a clock set back, is treated as expired.
            if (age < 0 || age > TTL) {
                PENDING.remove(publicId);
                Log.i(TAG, "Membership expired category=" + publicId + "; native loading retained");
                return;
            }
            JSONArray rows = cache.getJSONArray("rows");
            MAIN.post(() -> commit(publicId, rows, started));
        } catch (Exception e) {
            PENDING.remove(publicId);
            Log.w(TAG, "Saved membership unavailable", e);
        }
    }

    // Returns the entry itself or a JSON round-tripped copy carrying the given channel number.
    private static Object numbered(Object entry, int number) throws Exception {
        if (((Number) call(entry, "getChannelNumber", new Class<?>[0])).intValue() == number) return entry;
        // The JSON round trip gives a separate object, so setting the number leaves the entry from
        // the full list unchanged.
        Object mapper = Class.forName("u2.d").getMethod("a").invoke(null);
        String raw = (String) call(mapper, "toJson", new Class<?>[]{Object.class}, entry);
        Object copy = call(mapper, "fromJson",
                new Class<?>[]{String.class, Class.class}, raw, entry.getClass());
        call(copy, "setChannelNumber", new Class<?>[]{int.class}, number);
        return copy;
    }

    /**
     * On the main thread, rebuilds the category from saved codes, skipping it when it already has
     * rows or is the one m returns.
     */
    private static void commit(int publicId, JSONArray rows, long started) {
        boolean retry = false;
        try {
            Object repository = singleton("c8.f");
            if (present(call(repository, "j", new Class<?>[]{int.class}, publicId))) return;
            Object all = call(repository, "i", new Class<?>[0]);
            if (!present(all)) {
                // Wait for the full channel list to load, up to READY_WAIT.
                if (SystemClock.elapsedRealtime() - started < READY_WAIT) {
                    retry = true;
                    MAIN.postDelayed(() -> commit(publicId, rows, started), 100L);
                    return;
                }
                return;
            }
            Object active = call(repository, "m", new Class<?>[0]);
            if (active != null && ((Number) call(active, "getId", new Class<?>[0])).intValue() == publicId)
                return;

            // If the full list holds a code twice, the later entry wins.
            Map<String, Object> byCode = new HashMap<String, Object>();
            for (Object entry : new ArrayList<Object>((List<?>) all))
                byCode.put((String) call(entry, "getChannelCode", new Class<?>[0]), entry);
            List<Object> restored = new ArrayList<Object>();
            Set<String> codes = new HashSet<String>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String code = row.getString("code");
                Object entry = byCode.get(code);
                // Codes absent from the full list are dropped, and a repeated code keeps only its
                // first row.
                if (entry != null && codes.add(code))
                    restored.add(numbered(entry, row.getInt("number")));
            }
            if (SPORTS.contains(publicId)) {
                try { LtscoresTvChannels.appendSports(restored); }
                catch (Exception e) {
                    Log.w(TAG, "LTScores rows not restored to Deportes", e);
                }
            }
            orderSportsEntries(restored);
            if (!restored.isEmpty()) {
                RESTORING.set(true);
                try {
                    call(repository, "N", new Class<?>[]{int.class, List.class}, publicId, restored);
                    Object after = call(repository, "j", new Class<?>[]{int.class}, publicId);
                    if (after instanceof List<?>) {
                        AstraTvChannels.moveToEnd((List<?>) after);
                        LtscoresTvChannels.moveToEnd((List<?>) after);
                    }
                } finally {
                    RESTORING.remove();
                }
                Log.i(TAG, "Category ready=" + publicId + " currentRows="
                        + restored.size() + " elapsedMs=" + (SystemClock.elapsedRealtime() - started));
            }
        } catch (Exception e) {
            Log.w(TAG, "Category cache not applied; native loading retained", e);
        } finally {
            // A scheduled retry keeps the id pending so the retried commit owns its removal.
            if (!retry) PENDING.remove(publicId);
        }
    }

    // Moves the listed sports channels to the end of the list in this fixed order.
    private static void orderSportsEntries(List<?> entries) {
        if (entries == null || entries.isEmpty()) return;
        String[] order = {"wx-tvlokura-espn-latin-america", "wx-tvlokura-espn-alternativa",
                "wx-tvlokura-espn-2-latin-america", "wx-tvlokura-espn-2",
                "wx-tvlokura-espn-3", "wx-tvlokura-espn-4", "wx-tvlokura-espn-5",
                "wx-tvlokura-espn-premium", "wx-tvlokura-disney-eventos-espn",
                "wx-tvlokura-dsports-alternativa", "wx-tvlokura-dsports-2",
                "wx-tvlokura-dsports"};
        Map<String, Object> found = new HashMap<String, Object>();
        try {
            // Walks backwards so removing index i never shifts unvisited items; every match is
            // removed, and for a code seen twice found ends with the lowest-index one, so
            // duplicates are dropped.
            for (int i = entries.size() - 1; i >= 0; i--) {
                Object entry = entries.get(i);
                String code = (String) call(entry, "getChannelCode", new Class<?>[0]);
                for (int slot = 0; slot < order.length; slot++) {
                    if (order[slot].equals(code)) {
                        found.put(order[slot], entry);
                        entries.remove(i);
                        break;
                    }
                }
            }
            // Re-adds found entries in array order, so a list [A, order[11], B, order[4]] becomes
            // [A, B, order[4], order[11]].
            for (String code : order) {
                Object entry = found.get(code);
                if (entry != null) ((List<Object>) entries).add(entry);
            }
        } catch (Exception e) {
            Log.w(TAG, "DSports order not adjusted", e);
        }
        // These run after the reordering, including when it threw.
        AstraTvChannels.moveToEnd(entries);
        LtscoresTvChannels.moveToEnd(entries);
    }
}
