/*
 * Logs a playback error that the bundled engine reports, with every cause in its chain, before
 * RbPlaybackEngine hands the error's code name to its listener.
 */
package app.elvolia;

import android.util.Log;

final class RbPlaybackDiagnostics {
    private RbPlaybackDiagnostics() {}

    /**
     * The error is typed Object because its class exists only in the engine's class loader.
     */
    static void log(Object playbackException) {
        Throwable cause = playbackException instanceof Throwable ? (Throwable) playbackException : null;
        for (; cause != null; cause = cause.getCause()) Log.w("WiwyEvents", "RBTV playback error: " + cause);
    }
}
