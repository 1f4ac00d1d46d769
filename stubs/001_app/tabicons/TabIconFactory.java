/*
 * Stand-in for the host IPTV app's tab icon factory (not in the tree, can't be had): the host's own icon for a tab
 * title, a drawable named tab_icon_<title in lower case, letters and digits only>, or null when the host has none.
 */
package tabicons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class TabIconFactory {
    private TabIconFactory() {
    }

    public static Drawable getIcon(Context context, String title) {
        String name = "tab_icon_" + title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getDrawable(id);
    }
}
