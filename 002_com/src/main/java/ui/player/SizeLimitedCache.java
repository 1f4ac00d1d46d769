/*
 * Least-recently-used cache bounded by a total size. Entries live in an access-ordered
 * LinkedHashMap, each stored with the size sizeOf gave it, and size tracks their sum. put adds an
 * entry, subtracts any replaced one, then calls trimToSize, which evicts from the least recently
 * used end until size is within maxSize; get refreshes an entry's recency. Subclasses can override
 * sizeOf to weight entries and entryRemoved to learn of rejected, replaced or evicted values. get,
 * put and trimToSize are synchronized on the cache.
 */
package ui.player;

import com.fenletra.common.base.BaseBindingActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SizeLimitedCache {
    public final Object map;
    public long maxSize;
    public long size;
    /** The click filter's last accepted stream and time (the stream list's 600 ms debounce). */
    public long lastStreamId;
    public long lastClickTime;

    public SizeLimitedCache(long maxSize) {
        this.size = 0;
        this.maxSize = 0;
        // The true flag orders iteration by access, so the first entry is always the least
        // recently used.
        this.map = new LinkedHashMap(100, 0.75f, true);
        this.maxSize = maxSize;
    }

    public void entryRemoved(Object key, Object value) {
    }

    public synchronized Object get(Object key) {
        SizedEntry cacheEntry = (SizedEntry) ((LinkedHashMap) this.map).get(key);
        return cacheEntry != null ? cacheEntry.value : null;
    }

    public synchronized Object put(Object key, Object value) {
        Object previousValue = null;
        int sizeOf = sizeOf(value);
        long entrySize = sizeOf;
        long limit = this.maxSize;
        // An entry at least as large as the whole cache is rejected right away
        if (entrySize >= limit) {
            entryRemoved(key, value);
            return null;
        }
        if (value != null) {
            this.size += entrySize;
        }
        SizedEntry previous = (SizedEntry) ((LinkedHashMap) this.map).put(key, value == null ? null : new SizedEntry(sizeOf, value));
        if (previous != null) {
            this.size -= previous.size;
            // Re-putting an equal value under the same key does not call entryRemoved; a different
            // value does.
            if (!previous.value.equals(value)) {
                entryRemoved(key, previous.value);
            }
        }
        trimToSize(this.maxSize);
        if (previous != null) {
            previousValue = previous.value;
        }
        return previousValue;
    }

    public int sizeOf(Object value) {
        return 1;
    }

    public synchronized void trimToSize(long limit) {
        // Example: with maxSize 3 and three entries, a fourth put makes size 4, so one pass
        // removes the least recently used entry and size returns to 3.
        while (this.size > limit) {
            Iterator it = ((LinkedHashMap) this.map).entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            SizedEntry cacheEntry = (SizedEntry) entry.getValue();
            this.size -= cacheEntry.size;
            Object key = entry.getKey();
            it.remove();
            entryRemoved(key, cacheEntry.value);
        }
    }

    /** An entry with the size it counts for. */
    static final class SizedEntry {
        final int size;
        final Object value;

        SizedEntry(int size, Object value) {
            this.size = size;
            this.value = value;
        }
    }

    public SizeLimitedCache(BaseBindingActivity baseBindingActivity) {
        this.size = 0;
        this.maxSize = 0;
        this.map = baseBindingActivity;
    }
}
