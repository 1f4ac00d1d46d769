/*
 * The HLS player of the extra TV channels. Its static part warms the start-up channel catalog: preloadCatalog loads
 * the PrimeView catalog once on a background thread (with PrimeViewCatalog.ENABLED off there is none to load, and the
 * catalog counts as ready at once), isStartupCatalogReady tells StartupLoading when it may release its cover, and
 * preloadStartupVideo, on the welcome and home screens, restarts a warmup that cancelStartupPrebuffer stopped when the
 * app left the foreground.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ExtraTvHlsPlayer {
    private static final String TAG = "WiwyPrimeView";
    private static final ExecutorService STARTUP = Executors.newSingleThreadExecutor();
    private static PrimeViewClient client;
    private static Future<?> warmup;
    private static volatile boolean catalogReady;

    /** Starts the catalog load unless it is loaded or loading; a failed load is retried by the next call. */
    public static synchronized void preloadCatalog(Context context) {
        if (catalogReady || warmup != null && !warmup.isDone()) return;
        if (!PrimeViewCatalog.ENABLED) {
            catalogReady = true;
            return;
        }
        Context app = context.getApplicationContext();
        warmup = STARTUP.submit(() -> {
            try {
                PrimeViewClient current;
                synchronized (ExtraTvHlsPlayer.class) {
                    if (client == null) client = new PrimeViewClient(app);
                    current = client;
                }
                current.preloadCatalog();
                catalogReady = true;
            } catch (Exception error) {
                Log.w(TAG, "Startup catalog unavailable: " + error.getClass().getSimpleName());
            }
        });
    }

    public static boolean isStartupCatalogReady() {
        return catalogReady;
    }

    public static void preloadStartupVideo(Activity activity) {
        preloadCatalog(activity);
    }

    /** Stops a catalog load still running, so nothing is fetched while the app is in the background. */
    public static synchronized void cancelStartupPrebuffer() {
        if (warmup != null && warmup.cancel(true)) Log.i(TAG, "Startup prebuffer cancelled");
        warmup = null;
    }
}
