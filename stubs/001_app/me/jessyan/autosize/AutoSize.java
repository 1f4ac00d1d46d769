/*
 * Stand-in for AndroidAutoSize (me.jessyan:autosize, which no reachable registry serves): sets the activity's and
 * the application's density so that the design width fills the configured screen width.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        float density = config.getScreenWidth() / (float) config.getDesignWidthInDp();
        for (DisplayMetrics metrics : new DisplayMetrics[] {activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
            metrics.density = density;
            metrics.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
