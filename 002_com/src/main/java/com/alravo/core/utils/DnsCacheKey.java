/*
 * Wraps a non-null hostname. equals and hashCode depend only on that exact string, so keys built
 * from the same text match, while any difference in case makes them distinct keys.
 */
package com.alravo.core.utils;

public final class DnsCacheKey {
    public final String hostname;

    public DnsCacheKey(String hostname) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostname, "hostname");
        this.hostname = hostname;
    }

    public String toString() {
        return "CacheKey(hostname=" + this.hostname + ')';
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DnsCacheKey)) {
            return false;
        } else {
            final DnsCacheKey other = (DnsCacheKey)o;
            return kotlin.jvm.internal.Intrinsics.areEqual(this.hostname, other.hostname);
        }
    }

    public int hashCode() {
        int hash = this.hostname.hashCode();
        return hash ;
    }
}
