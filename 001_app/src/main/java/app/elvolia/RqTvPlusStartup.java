/*
 * Supervises the start of one playback. observeTransfers hooks a byte counter into the Media3
 * player and arms a timer on the main looper, and run() keeps rescheduling itself until
 * onFirstFrame stops it or a deadline passes. A stall, a 25 s first-frame limit, or an error
 * accepted by onFailure leads to one reopen through rqTvRetry with the current surface. A second
 * trigger ends the attempt through rqTvFinish. The plain state fields are shared between these
 * entry points without locking, and only cancelled and lastByteAt are volatile.
 */
package app.elvolia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/** RQTVPLUS startup supervisor: reopens the channel once if no frame arrives. */
final class RqTvPlusStartup implements Runnable {
    private static final String TAG = "WiwyRqTvPlus";
    /**
     * Reused as the longest allowed gap without bytes, the longest wait for a valid surface, and
     * the IO-error retry window.
     */
    private static final long STALL_MS = 5_000;
    /**
     * Measured from when observeTransfers created the progress tracker, not from construction.
     */
    private static final long FIRST_FRAME_LIMIT_MS = 25_000;
    /**
     * Makes the warmup run once per process unless it fails.
     */
    private static final AtomicBoolean WARMUP_SCHEDULED = new AtomicBoolean();
    /**
     * Every post goes to the main looper, so run() always executes on the main thread.
     */
    private static final Handler MAIN =
            new Handler(Looper.getMainLooper());

    private final ExtraTvHlsPlayer player;
    private final String source;
    private final Map<String, String> headers;
    /**
     * Used only for elapsed times in log lines.
     */
    private final long openedAt = SystemClock.elapsedRealtime();
    private TransferProgress progress;
    private boolean firstFrame;
    private boolean retried;
    private Throwable failure;
    private long surfaceDeadline;
    private volatile boolean cancelled;

    RqTvPlusStartup(ExtraTvHlsPlayer player, String url,
            Map<String, String> requestHeaders) {
        this.player = player;
        source = url;
        headers = requestHeaders;
    }

    /** Preloads Media3 classes once, five seconds after the first call. */
    static void scheduleWarmup(Context context) {
        // The application context is taken before the flag check, so a null context throws even on
        // later calls.
        Context app = context.getApplicationContext();
        // Only the first caller to flip the flag schedules the task, and later calls return at
        // once.
        if (!WARMUP_SCHEDULED.compareAndSet(false, true)) return;
        // The 5 s delay is posted on the main thread, and the class loading then runs on a new
        // thread so it never blocks the main looper.
        MAIN.postDelayed(() -> new Thread(() -> {
            long started = SystemClock.elapsedRealtime();
            try {
                ClassLoader loader =
                        RbPlaybackEngine.media3EngineLoader(app);
                // Classes are loaded without initialization; no codec is opened.
                Class.forName("androidx.media3.exoplayer.DefaultRenderersFactory",
                        false, loader);
                Class.forName("androidx.media3.exoplayer."
                                + "trackselection.DefaultTrackSelector",
                        false, loader);
                Log.i(TAG, "media3-warmup elapsed_ms="
                        + (SystemClock.elapsedRealtime() - started));
            } catch (Exception | LinkageError e) {
                // Clearing the flag lets a later call schedule another attempt.
                WARMUP_SCHEDULED.set(false);
                Log.w(TAG, "media3-warmup failed", e);
            }
        }, "WiwyRqTvWarmup").start(), 5_000);
    }

    /** Tracks network bytes through a TransferListener and starts the watchdog. */
    void observeTransfers(Object player) {
        // A new tracker per call resets byte timing for each observed attempt.
        TransferProgress observer = new TransferProgress();
        try {
            ClassLoader loader = player.getClass().getClassLoader();
            Class<?> type = loader.loadClass(
                    "androidx.media3.datasource.TransferListener");
            Object listener = java.lang.reflect.Proxy.newProxyInstance(
                    loader, new Class<?>[] {type},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "onBytesTransferred":
                                // In Media3's onBytesTransferred the fourth argument is the byte
                                // count, so empty callbacks do not count as progress.
                                if ((Integer) args[3] > 0) {
                                    observer.bytesTransferred();
                                }
                                return null;
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            case "equals":
                                return proxy == args[0];
                            case "toString":
                                return "RQTVPLUS transfer progress";
                            default:
                                // Other listener callbacks are ignored. Returning null is valid
                                // for their void results.
                                return null;
                        }
                    });
            // The player must expose a public setTransferListener taking Media3's
            // TransferListener.
            player.getClass().getMethod("setTransferListener", type)
                    .invoke(player, listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Startup goes on without byte tracking.
            observer.observed = false;
            Log.w(TAG, "transfer monitoring unavailable", e);
        }
        // Per-attempt state is reset here, but retried is not, so at most one reopen happens per
        // supervisor.
        progress = observer;
        firstFrame = false;
        failure = null;
        surfaceDeadline = 0;
        // The first check runs after one stall window.
        schedule(STALL_MS);
    }

    void cancel() {
        cancelled = true;
        MAIN.removeCallbacks(this);
    }

    /**
     * Ignored after cancellation, on repeated calls, or while a failure is pending, so a scheduled
     * retry still runs.
     */
    void onFirstFrame() {
        if (cancelled || firstFrame || failure != null) return;
        firstFrame = true;
        MAIN.removeCallbacks(this);
        Log.i(TAG, "first-frame elapsed_ms="
                + (SystemClock.elapsedRealtime() - openedAt)
                + " retry=" + retried);
    }

    /**
     * Returns true when the supervisor takes over the error and schedules a retry, and false when
     * the caller must handle it. Needs observeTransfers to have run first.
     */
    boolean onFailure(Throwable error) {
        if (cancelled || retried || progress == null) return false;
        boolean decoder = isVideoDecoderError(error);
        // Decoder errors always lead to the retry; IO errors only before the first frame.
        if (!decoder && (firstFrame || !isIoError(error))) return false;
        // Stored so run() skips the timing checks and goes straight to the retry.
        failure = error;
        // Decoder errors retry at once; IO errors wait out the rest of the
        // no-byte stall window.
        schedule(decoder ? 0L : Math.max(0L,
                STALL_MS - (SystemClock.elapsedRealtime()
                        - progress.lastByteAt)));
        return true;
    }

    @Override
    public void run() {
        // Stale supervisors stop quietly once the player has moved to another supervisor or
        // source.
        if (cancelled || !player.rqTvIsCurrent(this, source)) return;
        long now = SystemClock.elapsedRealtime();
        if (failure == null) {
            if (firstFrame) return;
            // For example, started 8 s ago with the last byte 1 s ago gives total 17000 and stall
            // room 4000, so the next check comes in 4000 ms. After a retry, or without byte
            // tracking, only the total limit counts.
            long total = FIRST_FRAME_LIMIT_MS
                    - (now - progress.startedAt);
            long wait = retried || !progress.observed ? total
                    : Math.min(total,
                            STALL_MS - (now - progress.lastByteAt));
            if (wait > 0) {
                schedule(wait);
                return;
            }
        }
        // A second trigger of any kind ends the attempt instead of reopening again.
        if (retried) {
            finish(new IOException("RQTVPLUS did not render after reopening the channel"));
            return;
        }
        Surface output = player.rqTvSurface();
        if (output == null || !output.isValid()) {
            // The surface deadline is set once and only cleared by observeTransfers, so polling
            // every 250 ms lasts at most 5 s in total.
            if (surfaceDeadline == 0) surfaceDeadline = now + STALL_MS;
            if (now < surfaceDeadline) {
                schedule(Math.min(250, surfaceDeadline - now));
                return;
            }
            finish(failure != null ? failure
                    : new IOException("RQTVPLUS video surface unavailable"));
            return;
        }
        // Set before the reopen, so any later trigger goes to finish.
        retried = true;
        Log.i(TAG, "retry reason=" + (failure == null
                ? "no-first-frame"
                : isVideoDecoderError(failure)
                        ? "video-decoder" : "source-error")
                + " elapsed_ms=" + (now - openedAt));
        try {
            player.rqTvRetry(source, headers, output);
        } catch (Exception e) {
            // A failing reopen ends supervision with that exception.
            finish(e);
        }
    }

    private void finish(Throwable error) {
        // Cancelling first removes pending runs before the player is told the outcome.
        cancel();
        player.rqTvFinish(error);
    }

    private void schedule(long delayMs) {
        // Removing first keeps at most one pending run. A zero delay runs on the next loop pass.
        MAIN.removeCallbacks(this);
        if (!cancelled) MAIN.postDelayed(this, delayMs);
    }

    private static boolean isVideoDecoderError(Throwable error) {
        // Walks the cause chain and matches simple class names, so the check does not depend on
        // which package or class loader defined the decoder exception.
        for (Throwable current = error; current != null;
                current = current.getCause()) {
            String name = current.getClass().getSimpleName();
            if (name.contains("VideoDecoderException")
                    || name.contains("DecoderInitializationException")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIoError(Throwable error) {
        // Any IOException in the cause chain counts, even when it is wrapped by a player
        // exception.
        for (Throwable current = error; current != null;
                current = current.getCause()) {
            if (current instanceof IOException) return true;
        }
        return false;
    }

    private static final class TransferProgress {
        private final long startedAt = SystemClock.elapsedRealtime();
        /**
         * Zero means no bytes yet. compareAndSet logs the first bytes exactly once, even if
         * several threads report at the same time.
         */
        private final AtomicLong firstByteAt = new AtomicLong();
        /**
         * Written by the listener's thread and read by run() on the main thread. It starts at
         * startedAt, so the stall window counts from when observation began.
         */
        private volatile long lastByteAt = startedAt;
        private boolean observed = true;

        private void bytesTransferred() {
            long now = SystemClock.elapsedRealtime();
            lastByteAt = now;
            if (firstByteAt.compareAndSet(0, now)) {
                Log.i(TAG, "first-network-bytes elapsed_ms="
                        + (now - startedAt));
            }
        }
    }
}
