/*
 * Stand-in for AndroidAutoSize (me.jessyan:autosize, which no reachable registry serves): sets the activity's and
 * the application's density so that the design width fills the configured screen width, or back to the device's.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        setDensity(activity, config.getScreenWidth() / (float) config.getDesignWidthInDp());
    }

    /** The activity (and the application, whose metrics it shares) gets the device's own density back. */
    public static void cancelAdapt(Activity activity) {
        setDensity(activity, Resources.getSystem().getDisplayMetrics().density);
    }

    private static void setDensity(Activity activity, float density) {
        for (DisplayMetrics metrics : new DisplayMetrics[] {activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
            metrics.density = density;
            metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
