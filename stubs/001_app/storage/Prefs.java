/* Stand-in for the host IPTV app's preference store (not in the tree, can't be had): typed values in the shared preferences "host_prefs". */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    public static final Prefs INSTANCE = new Prefs();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("host_prefs", Context.MODE_PRIVATE);
    }

    public Object get(Context context, String key, Object fallback) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(key)) return fallback;
        if (fallback instanceof Long) return prefs.getLong(key, (Long) fallback);
        if (fallback instanceof Integer) return prefs.getInt(key, (Integer) fallback);
        if (fallback instanceof Boolean) return prefs.getBoolean(key, (Boolean) fallback);
        return prefs.getString(key, String.valueOf(fallback));
    }

    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, String.valueOf(value));
        editor.apply();
    }
}
