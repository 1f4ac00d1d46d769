/*
 * A set that keeps insertion order and is capped at maxSize. Before every add it drops the oldest
 * elements until fewer than maxSize remain, so the new element fits. The mutating methods are
 * synchronized on the set.
 */
package com.alravo.core.utils;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class LimitedLinkedHashSet<T> extends LinkedHashSet<T> {
    private final int maxSize;

    public LimitedLinkedHashSet(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Eviction runs before the presence check. For example, with maxSize 3 holding a, b, c, add(b)
     * first removes a, then finds b already present and returns false, leaving b, c.
     */
    public synchronized boolean add(T element) {
        while (size() >= maxSize) {
            this.remove(this.iterator().next());
        }
        return super.add(element);
    }

    /**
     * Each element goes through add, so the cap and eviction apply per element. The result is true
     * if at least one add changed the set.
     */
    public synchronized boolean addAll(Collection<? extends T> elements) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(elements, "elements");
        boolean changed = false;
        for (T element : elements) {
            if(add(element)) {
                changed = true;
            }
        }
        return changed;
    }

    public synchronized void clear() {
        super.clear();
    }

    public int getSize() {
        return super.size();
    }

    /**
     * After the removal, it also drops the oldest elements until size is below maxSize.
     */
    public synchronized boolean remove(Object o) {
        boolean flag = super.remove(o);
        while (size() >= maxSize) {
            this.remove(this.iterator().next());
        }
        return flag;
    }

    public final int size() {
        return this.getSize();
    }
}
