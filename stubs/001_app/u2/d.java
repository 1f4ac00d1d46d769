/* Stand-in for the host IPTV app's JSON helper (minified u2.d; not in the tree, can't be had): a() is its Gson. */
package u2;

import com.google.gson.Gson;

public final class d {
    private static final Gson GSON = new Gson();

    public static Gson a() {
        return GSON;
    }
}
