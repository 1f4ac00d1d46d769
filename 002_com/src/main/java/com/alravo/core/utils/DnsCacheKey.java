/*
 * Wraps a non-null hostname. equals and hashCode depend only on that exact string, so keys built
 * from the same text match, while any difference in case makes them distinct keys.
 */
package com.alravo.core.utils;

import com.google.android.gms.internal.measurement.t3_2;

public final class DnsCacheKey {
    public final String hostname;

    public DnsCacheKey(String hostname) {
        tb.h_2.e(hostname, "hostname");
        this.hostname = hostname;
    }

    public String toString() {
        return t3_2.l(new StringBuilder("CacheKey(hostname="), this.hostname, ')');
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DnsCacheKey)) {
            return false;
        } else {
            final DnsCacheKey other = (DnsCacheKey)o;
            return tb.h_2.a(this.hostname, other.hostname);
        }
    }

    public int hashCode() {
        int hash = this.hostname.hashCode();
        return hash ;
    }
}
