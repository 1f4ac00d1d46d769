/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.abs.mpd.manifest;

public final class UrlJoiner {
    private UrlJoiner() {
    }

    /** Appends the parts to the builder and returns the joined text. */
    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
