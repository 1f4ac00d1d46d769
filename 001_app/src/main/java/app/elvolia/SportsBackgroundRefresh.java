/*
 * Schedules, once per process, two repeating jobs on a two-thread daemon pool. One reloads the
 * second and third providers every two minutes; the other sweeps every sport category from the
 * first provider every ten minutes. The provider caches are initialised with the application
 * context before scheduling, so the first runs find them ready.
 */
package app.elvolia;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SportsBackgroundRefresh {
    private static final String TAG = "WiwyEventsRefresh";
    private static final long PROVIDER_REFRESH_MS =
            TimeUnit.MINUTES.toMillis(2);
    private static final long RBTV_SWEEP_MS =
            TimeUnit.MINUTES.toMillis(10);
    /**
     * Set under the class lock in start; every later call returns at once.
     */
    private static volatile boolean started;
    private static final ScheduledExecutorService WORK =
            Executors.newScheduledThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "WiwySportsBackground");
                // Daemon threads do not keep the process alive when nothing else is running.
                thread.setDaemon(true);
                return thread;
            });

    private SportsBackgroundRefresh() {
    }

    static synchronized void start(Context context) {
        if (started || context == null) return;
        started = true;
        // The application context avoids holding on to the activity that called start.
        Context app = context.getApplicationContext();
        RbClient.initializeCache(app);
        WiwySportCatalog.initializeDiskCache(app);
        LtscoresSportsEvents.initialize(app);
        // With a fixed delay, each run starts two minutes after the previous one finishes, so a
        // slow load never overlaps itself. The first run comes after 20 ms.
        WORK.scheduleWithFixedDelay(() -> refreshSecondary(), 20L,
                PROVIDER_REFRESH_MS, TimeUnit.MILLISECONDS);
        WORK.scheduleWithFixedDelay(() -> refreshRbtvCategories(), 35L,
                RBTV_SWEEP_MS, TimeUnit.MILLISECONDS);
        Log.i(TAG, "Background catalog renewal scheduled: providers="
                + "2min, RBTV categories=10min");
    }

    private static void refreshSecondary() {
        // Catching Throwable matters here: an exception escaping a fixed-delay task cancels all of
        // its later runs. The two providers are guarded separately, so one failing does not skip
        // the other.
        try {
            WiwySportCatalog.loadEvents();
            Log.i(TAG, "Server 2 catalog refreshed in background");
        } catch (Throwable e) {
            Log.w(TAG, "Server 2 background refresh failed", e);
        }
        try {
            LtscoresSportsEvents.start();
        } catch (Throwable e) {
            Log.w(TAG, "Server 3 background refresh could not start", e);
        }
    }

    /**
     * Requests one sport at a time, 1.25 s apart. The sweep stops as soon as the provider reports
     * a cooldown, whether before a request or after a failure. The next scheduled sweep starts
     * again from the first sport.
     */
    private static void refreshRbtvCategories() {
        for (String sport : SportsCatalogWarmup.SPORTS) {
            long cooldown = RbClient.retryAfterMillis();
            if (cooldown > 0L) {
                Log.w(TAG, "Server 1 refresh yielded to provider cooldown for "
                        + cooldown + "ms");
                return;
            }
            try {
                List<SportsEvent> published = RbClient.load(
                        "live".equals(sport) ? "all" : sport, "");
                SportsCatalogRecovery.publishBackgroundSport(sport, published);
            } catch (Throwable e) {
                Log.w(TAG, "Server 1 background refresh failed for " + sport, e);
                if (RbClient.retryAfterMillis() > 0L) return;
            }
            try {
                Thread.sleep(1_250L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the sweep instead of continuing to load.
                Thread.currentThread().interrupt();
                return;
            }
        }
        Log.i(TAG, "Server 1 category catalog sweep completed");
    }
}
