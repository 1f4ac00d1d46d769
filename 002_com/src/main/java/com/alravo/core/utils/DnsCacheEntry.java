/*
 * An immutable pair of an address list and an expireTime; equals, hashCode and toString all cover
 * both fields.
 */
package com.alravo.core.utils;

import java.util.List;

public final class DnsCacheEntry {
    public final List addresses;
    public final long expireTime;

    public DnsCacheEntry(List addresses, long expireTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(addresses, "addresses");
        this.addresses = addresses;
        this.expireTime = expireTime;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DnsCacheEntry)) {
            return false;
        } else {
            final DnsCacheEntry other = (DnsCacheEntry)o;
            // The lists are compared with their own equals, so entries match only when they have
            // the same addresses in the same order and the same expireTime.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, other.addresses)) {
                return false;
            } else {
                return this.expireTime == other.expireTime;
            }
        }
    }

    public int hashCode() {
        int addressesHash = this.addresses.hashCode();
        // 31 times the list hash plus the expireTime hash; for example, a list hash of 2 and an
        // expireTime of 5 give 67.
        int result = (Long.hashCode(this.expireTime) + addressesHash * 31);
        return result ;
    }

    public String toString() {
        return "CacheEntry(addresses=" + this.addresses + ", expireTime=" + this.expireTime + ")";
    }
}
