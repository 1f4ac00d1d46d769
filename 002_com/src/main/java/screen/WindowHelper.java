/*
 * Window set-up of the phone player (API 28+): its content reaches into the display cutout on the
 * short edges, so the video uses the whole width in landscape.
 */
package screen;

import android.view.WindowManager;

public final class WindowHelper {
    private WindowHelper() {
    }

    public static void configure(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
