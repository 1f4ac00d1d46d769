/*
 * Readies, before any request of the start-up chain, the private store that remembers which address carried this
 * device's activation and login requests (TvActivationRoute), so the host's connection hooks can use it; until it is
 * initialized they do nothing. Called on the welcome and the home screens; later calls change nothing.
 */
package app.elvolia;

import android.app.Activity;

final class PrivateIdentityStore {
    private PrivateIdentityStore() {}

    static void prepare(Activity activity) {
        TvActivationRoute.initialize(activity);
    }
}
