/*
 * Immutable settings read by CachingFallbackDns and its helper client: a primary resolver, an
 * ordered DoH provider list and its format, cache TTL and timeout in seconds, a blocked-address
 * set and a non-public fallback flag. equals, hashCode and toString cover every field. Four
 * further flags exist only as constants written into hashCode and toString.
 */
package com.alravo.core.utils;

import java.util.List;
import java.util.Set;

public final class DnsConfig {
    public final okhttp3.Dns primaryDns;
    public final List dohProviders;
    public final CachingFallbackDns$DoHFormat dohFormat;

    public final long cacheTtlSeconds;
    public final long timeoutSeconds;
    public final Set blacklistedIps;
    public final boolean allowNonPublicIpFallback;

    public DnsConfig(okhttp3.Dns primaryDns, List dohProviders, CachingFallbackDns$DoHFormat dohFormat, long cacheTtlSeconds, long timeoutSeconds, Set blacklistedIps, boolean allowNonPublicIpFallback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(primaryDns, "primaryDns");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dohProviders, "dohProviders");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dohFormat, "dohFormat");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(blacklistedIps, "blacklistedIps");

        this.primaryDns = primaryDns;
        this.dohProviders = dohProviders;
        this.dohFormat = dohFormat;

        this.cacheTtlSeconds = cacheTtlSeconds;
        this.timeoutSeconds = timeoutSeconds;
        this.blacklistedIps = blacklistedIps;
        this.allowNonPublicIpFallback = allowNonPublicIpFallback;
    }

    /**
     * Mixes values in the same order toString prints them, with multiplier 31. The constant 1231
     * stands for a fixed true and 1237 for a fixed false, which are the values Boolean.hashCode
     * gives.
     */
    public int hashCode() {
        // fixed flags (tryPrimaryFirst, enableLogging, filterPrivateIps, useStaleCacheOnFailure) hash as constants
        int result = this.primaryDns.hashCode();
        result = result * 31 + this.dohProviders.hashCode();
        result = result * 31 + this.dohFormat.hashCode();
        result = result * 31 + 1231;
        result = result * 31 + Long.hashCode(this.cacheTtlSeconds);
        result = result * 31 + Long.hashCode(this.timeoutSeconds);
        result = result * 31 + 1237;
        result = result * 31 + 1237;
        result = result * 31 + this.blacklistedIps.hashCode();
        result = result * 31 + 1231;
        // false gives 1237 and true gives 1231, matching Boolean.hashCode.
        result = result * 31 + (!allowNonPublicIpFallback ? 1237 : 1231);

        return result;
    }

    /**
     * Compares the same stored fields that hashCode uses, so equal configs hash alike; dohFormat
     * is compared by reference.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DnsConfig)) {
            return false;
        } else {
            final DnsConfig other = (DnsConfig)o;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.primaryDns, other.primaryDns)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dohProviders, other.dohProviders)) {
                return false;
            } else if (dohFormat != other.dohFormat) {
                return false;
            } else if (cacheTtlSeconds != other.cacheTtlSeconds) {
                return false;
            } else if (timeoutSeconds != other.timeoutSeconds) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.blacklistedIps, other.blacklistedIps)) {
                return false;
            } else {
                return allowNonPublicIpFallback == other.allowNonPublicIpFallback;
            }
        }
    }

    public String toString() {
        // The four constant flags appear as literal text, so this string shows settings that no
        // field holds.
        return "Config(primaryDns=" + this.primaryDns + ", dohProviders=" + this.dohProviders + ", dohFormat=" + this.dohFormat + ", tryPrimaryFirst=true, cacheTtlSeconds=" + this.cacheTtlSeconds + ", timeoutSeconds=" + this.timeoutSeconds + ", enableLogging=false, filterPrivateIps=false, blacklistedIps=" + this.blacklistedIps + ", useStaleCacheOnFailure=true, allowNonPublicIpFallback=" + this.allowNonPublicIpFallback + ")";
    }

    /**
     * The default blocked set: IPv4 loopback, unspecified and broadcast, plus IPv6 loopback and
     * unspecified.
     */
    public static final Set DEFAULT_BLACKLISTED_IPS = kotlin.collections.SetsKt.setOf(new String[]{"127.0.0.1", "0.0.0.0", "255.255.255.255", "::1", "::"});
}
