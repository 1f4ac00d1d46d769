/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    public static final Gson gson = new Gson();

    private GsonUtils() {
    }

    /** Null when the text is not JSON of that type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
