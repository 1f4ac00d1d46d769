/*
 * Remembers which resolved address last carried a direct activation or login request, keyed by
 * scope and active network, and moves that address to the front of later lookup results for the
 * same request. remember stores the address and a timestamp in shared preferences, and prioritize
 * reorders only within 30 minutes of that time. initialize must run first; until it does, key
 * yields null and both methods do nothing.
 */
package app.elvolia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class TvActivationRoute {
    private static final String ACTIVATION = "/api/portalCore/v8/active";
    private static final long MAX_AGE_MS = 30L * 60L * 1000L;
    /**
     * Volatile so that threads other than the one calling initialize see the context once it is
     * set.
     */
    private static volatile Context app;

    private TvActivationRoute() {
    }

    public static void initialize(Context context) {
        if (context != null) app = context.getApplicationContext();
    }

    public static void remember(String path, String scope, InetSocketAddress destination, Proxy proxy) {
        // Proxied connections and destinations without a resolved address are not recorded.
        if (!isAuthentication(path) || proxy == null || proxy.type() != Proxy.Type.DIRECT || destination == null || destination.getAddress() == null)
            return;
        try {
            String key = key(scope, path);
            if (key == null) return;
            // The address and its save time share one key prefix; apply writes asynchronously.
            prefs().edit().putString(key, destination.getAddress().getHostAddress())
                    .putLong(key + ".at", System.currentTimeMillis()).apply();
        } catch (RuntimeException ignored) {
            // Remembering the route is best effort.
        }
    }

    public static List<InetAddress> prioritize(String path, String scope, List<InetAddress> resolved) {
        // With fewer than two addresses there is nothing to reorder.
        if (!isAuthentication(path) || resolved.size() < 2) return resolved;
        try {
            String key = key(scope, path);
            if (key == null) return resolved;
            SharedPreferences values = prefs();
            // A missing timestamp reads as 0, which makes the age huge, so a never-saved key is
            // ignored. A negative age after a clock change is rejected too.
            long age = System.currentTimeMillis() - values.getLong(key + ".at", 0L);
            if (age < 0L || age > MAX_AGE_MS) return resolved;
            String address = values.getString(key, "");
            // Index 0 is skipped because it already leads. A match elsewhere is moved to the front
            // of a copy, e.g. [A, B, C] with B saved becomes [B, A, C], and the caller's list is
            // left unchanged.
            for (int index = 1; index < resolved.size(); index++) {
                if (address.equals(resolved.get(index).getHostAddress())) {
                    List<InetAddress> result = new ArrayList<>(resolved);
                    result.add(0, result.remove(index));
                    Log.i("WiwyTvNetwork", "activation-route-preferred");
                    return result;
                }
            }
        } catch (RuntimeException ignored) {
            // Priority is only an optimization.
        }
        return resolved;
    }

    private static boolean isAuthentication(String path) {
        return ACTIVATION.equals(path) || "/api/portalCore/v8/login".equals(path);
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences("wiwy_tv_activation_route", Context.MODE_PRIVATE);
    }

    /**
     * The key joins scope, path and the active network's handle, so an address learned on one
     * network is not reused on another. Below API 23, or with no active network, there is no key,
     * and nothing is stored or reordered.
     */
    private static String key(String scope, String path) {
        Context context = app;
        if (context == null || scope == null || Build.VERSION.SDK_INT < 23) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager == null ? null : manager.getActiveNetwork();
        return network == null ? null : scope + path + "." + network.getNetworkHandle();
    }
}
