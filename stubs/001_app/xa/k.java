/*
 * Stand-in for the host IPTV app's key-value store (minified xa.k; not in the tree, can't be had): a (the instance),
 * f(key) the saved text or null, g(key, value) saves it; kept in the shared preferences "host_store".
 */
package xa;

import android.content.Context;
import android.content.SharedPreferences;

public final class k {
    public static final k a = new k();

    private static SharedPreferences store() {
        return core.App.Companion.getContext().getSharedPreferences("host_store", Context.MODE_PRIVATE);
    }

    public String f(String key) {
        return store().getString(key, null);
    }

    public void g(String key, String value) {
        store().edit().putString(key, value).apply();
    }
}
