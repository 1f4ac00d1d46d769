/*
 * Stand-in for AndroidAutoSize's settings (me.jessyan:autosize, which no reachable registry serves): the screen size
 * the density is computed from, and the design width in dp that the host's layouts are drawn for. Like the library,
 * init has every host activity's density converted when it is created, before it inflates its layout, and again when
 * it is started; the project's own screens (app.elvolia) keep the device's density.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    /** Set by setScreenWidth/Height; until then the display's size. */
    private int screenWidth;
    private int screenHeight;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override public void onActivityStarted(Activity activity) { adapt(activity); }
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void adapt(Activity activity) {
        if (activity.getClass().getName().startsWith("app.elvolia.")) AutoSize.cancelAdapt(activity);
        else AutoSize.autoConvertDensityOfGlobal(activity);
    }

    public int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDesignWidthInDp() {
        return 1280;
    }
}
