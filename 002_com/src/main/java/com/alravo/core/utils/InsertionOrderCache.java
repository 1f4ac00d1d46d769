package com.alravo.core.utils;

import com.alravo.core.segment.SegmentBase;

import java.util.Map;
import java.util.Set;

/**
 * An abstract cache backed by InsertionOrderCache$map$1, which is constructed with a reference to
 * this cache. get, put, size, trimToSize and toString all lock on this. trimToSize removes the
 * oldest entries first and calls evict for each one, so subclasses decide what happens to removed
 * values. maxSize is stored here and shown by toString.
 */
public abstract class InsertionOrderCache {
    public final int maxSize;
    public final InsertionOrderCache$map$1 map;

    public InsertionOrderCache(int maxSize) {
        this.maxSize = maxSize;
        this.map = new InsertionOrderCache$map$1(this);
    }

    public abstract void evict(Object key, Object value);

    public final Object get(String key) {
        synchronized (this) {
            return this.map.get(key);
        }
    }

    public final Object put(String key, SegmentBase segment) {
        synchronized (this) {
            return this.map.put(key, segment);
        }
    }

    public final int size() {
        synchronized (this) {
            return this.map.size();
        }
    }

    // a target of -1 empties the cache; any other negative target removes nothing
    public final void trimToSize(int targetSize) {
        synchronized (this) {
            // Any negative target makes the second clause true, so removal continues while entries
            // remain. For -1 the first clause stops the loop once the map is empty, while other
            // negatives stop at the null check below. A target of 2 with five entries removes the
            // three oldest, and a target of 0 empties the map.
            while ((targetSize != -1 || !this.map.isEmpty()) && (targetSize < 0 || this.map.size() > targetSize)) {
                final Set<Map.Entry<Object, Object>> mapEntries = this.map.entrySet();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mapEntries, "<get-entries>(...)");
                final Map.Entry oldest = (Map.Entry) kotlin.collections.CollectionsKt.firstOrNull(mapEntries);
                if (oldest == null) {
                    break;
                }
                Object oldestKey = oldest.getKey();
                final Object value = oldest.getValue();
                // The entry leaves the map before evict runs, and evict is called while the lock
                // is still held.
                this.map.remove(oldestKey);
                this.evict(oldestKey, value);
            }
        }
    }

    public final String toString() {
        synchronized (this) {
            return ("InsertionOrderCache(size=" +  this.map.size() + ", maxSize=" +  this.maxSize + ", entries=" +  this.map + ")");
        }
    }
}
