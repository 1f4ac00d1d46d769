/* Stand-in for the host IPTV app's equality check (not in the tree, can't be had). */
package common;

public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
