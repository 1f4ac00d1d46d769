/*
 * Logs playback timing for one play attempt at a time, measuring each stage from when the source
 * became ready and from when preparation began. The static fields are shared process-wide and
 * guarded by the class lock. preparing starts a new attempt number, and the figures are meaningful
 * when sourceReady comes before it.
 */
package app.elvolia;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

public final class XuperTvTiming {
    private static long generation;
    private static long sourceAt;
    private static long prepareAt;
    private static boolean firstFrame;

    private XuperTvTiming() {}

    public static synchronized void sourceReady() {
        sourceAt = SystemClock.elapsedRealtime();
        prepareAt = 0L;
        firstFrame = false;
        // Reports generation + 1, the number preparing will assign next. prepareAt is cleared, so
        // prepareMs shows -1 until preparing runs.
        emit("source-ready", generation + 1L, sourceAt);
    }

    public static synchronized void preparing() {
        long now = SystemClock.elapsedRealtime();
        generation++;
        prepareAt = now;
        firstFrame = false;
        emit("prepare-async", generation, now);
    }

    public static synchronized void prepared() {
        emit("prepared", generation, SystemClock.elapsedRealtime());
    }

    public static synchronized void info(int what) {
        // Only the first rendering start per attempt is logged; both sourceReady and preparing
        // reset the flag.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrame) {
            firstFrame = true;
            emit("first-frame", generation, SystemClock.elapsedRealtime());
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            emit("buffer-start", generation, SystemClock.elapsedRealtime());
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            emit("buffer-end", generation, SystemClock.elapsedRealtime());
        }
    }

    public static synchronized void error(int what, int extra) {
        emit("error what=" + what + " extra=" + extra, generation, SystemClock.elapsedRealtime());
    }

    /**
     * A zero timestamp means the stage has not happened yet and is printed as -1; negative
     * differences are clamped to 0.
     */
    private static void emit(String stage, long attempt, long now) {
        Log.d("WiwyXuperTV", stage
                + " attempt=" + attempt
                + " elapsed=" + now
                + " sourceMs=" + (sourceAt == 0L ? -1L : Math.max(0L, now - sourceAt))
                + " prepareMs=" + (prepareAt == 0L ? -1L : Math.max(0L, now - prepareAt)));
    }
}
