/*
 * The platform's picture-in-picture calls (API 26+), under the name the player's PiP button uses: a
 * PictureInPictureParams.Builder and the activity's enterPictureInPictureMode.
 */
package pip;

import android.app.Activity;
import android.app.PictureInPictureParams;

public final class PipHelper {
    private PipHelper() {
    }

    /** Nothing to set up before the builder: the platform keeps no PiP state of its own here. */
    public static void prepare() {
    }

    public static PictureInPictureParams.Builder newParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static boolean enterPip(Activity activity, PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }
}
