/* Stand-in for the host IPTV app's preference key names (not in the tree, can't be had). */
package config;

public final class PrefKeys {
    public static final PrefKeys INSTANCE = new PrefKeys();

    public String getTokenKey() {
        return "token";
    }

    public String getUserIdKey() {
        return "user_id";
    }
}
