/*
 * Stand-in for the host IPTV app's category label formatter (obfuscated m8.a; not in the tree, can't be had): the
 * category's alias, or its name when it has none, with its channel count.
 */
package m8;

import com.module.bean.CategoryBean;

public final class a {
    private a() {
    }

    public static String b(CategoryBean category) {
        String label = category.getAlias().isEmpty() ? category.getName() : category.getAlias();
        return label + " (" + category.getChannelCount() + ")";
    }
}
