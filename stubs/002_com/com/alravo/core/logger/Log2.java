/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Engine log lines go to Android's log under the tag "AlraVo".
 */
package com.alravo.core.logger;

import android.util.Log;

public final class Log2 {
    private static final String TAG = "AlraVo";

    private Log2() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
