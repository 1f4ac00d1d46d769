/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Its only caller is TrackerUrls, whose endpoint lists are the code's hidden strings: they stay as written, so the
 * stand-in decodes nothing and hands each text back unchanged. The engine takes its trackers from the app's
 * settings (P2pConfig announces) instead.
 */
package com.alravo.core.utils;

public final class Base64Decoder {
    private Base64Decoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
