/*
 * Starts three independent startup tasks on a shared two-thread pool: the primary catalog from
 * RbClient, the supplementary catalog from WiwySportCatalog, and playback warm-up. Callers collect
 * the two catalog results later through takePrimary and takeSupplementary.
 */
package app.elvolia;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Starts loading the startup catalogs and preparing playback in the background. */
final class SportsStartup {
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2);
    private static final StartupCatalog<List<SportsEvent>> PRIMARY =
            new StartupCatalog<>();
    private static final StartupCatalog<List<SportsEvent>> SUPPLEMENTARY =
            new StartupCatalog<>();
    private static final StartupCatalog<Void> PLAYBACK = new StartupCatalog<>();

    private SportsStartup() {}

    static void start(Context context) {
        // The background lambdas capture the application context rather than the caller's context,
        // so they do not hold on to the caller.
        Context appContext = context.getApplicationContext();
        RbClient.initializeCache(appContext);
        PRIMARY.start(WORK, () -> {
            Log.d("WiwyEvents", "Welcome sports catalog started");
            return RbClient.load("all", "");
        });
        SUPPLEMENTARY.start(WORK, WiwySportCatalog::loadEvents);
        PLAYBACK.start(WORK, () -> {
            RbPlaybackEngine.prewarm(appContext);
            try {
                RbClient.preparePlayback();
            } catch (Exception unavailable) {
                Log.w("WiwyEvents", "Early server preparation unavailable: "
                        + unavailable.getClass().getSimpleName());
            }
            return null;
        });
    }

    static Future<List<SportsEvent>> takePrimary() {
        return PRIMARY.take();
    }

    static Future<List<SportsEvent>> takeSupplementary() {
        return SUPPLEMENTARY.take();
    }
}
