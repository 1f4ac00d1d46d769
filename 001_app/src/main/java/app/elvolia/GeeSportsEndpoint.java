/*
 * The sports endpoint step of the start-up chain: StartupLoading.beginWelcome prepares it with welcome true,
 * StartupLoading.attach with false. Nothing in the tree says more of the endpoint (no address, no caller that reads
 * it), so prepare only notes, once per screen, that the chain reached it.
 */
package app.elvolia;

import android.app.Activity;
import android.util.Log;

final class GeeSportsEndpoint {
    private static boolean welcomePrepared;
    private static boolean homePrepared;

    private GeeSportsEndpoint() {}

    static synchronized void prepare(Activity activity, boolean welcome) {
        if (welcome ? welcomePrepared : homePrepared) return;
        if (welcome) welcomePrepared = true; else homePrepared = true;
        Log.i("WiwyEvents", "Sports endpoint prepared on " + (welcome ? "welcome" : "home")
                + " " + activity.getClass().getSimpleName());
    }
}
