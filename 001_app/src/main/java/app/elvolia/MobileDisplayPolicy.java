/*
 * Android-free decisions used by MobileDisplay.
 */
package app.elvolia;

final class MobileDisplayPolicy {
    private MobileDisplayPolicy() {
    }

    static boolean enabled(boolean uiModeTelevision, boolean leanback, boolean television) {
        return !uiModeTelevision && !leanback && !television;
    }

    static int width(int width, int height, boolean landscape) {
        // In landscape the longer side becomes the width, so 1080 by 2400 becomes 2400 by 1080.
        return landscape ? Math.max(width, height) : width;
    }

    static int height(int width, int height, boolean landscape) {
        return landscape ? Math.min(width, height) : height;
    }
}
