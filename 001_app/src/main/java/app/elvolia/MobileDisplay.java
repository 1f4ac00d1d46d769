/*
 * Adjusts the app's screen sizing on non-television devices. install registers one process-wide
 * lifecycle listener that re-runs adapt around activity creation and resume, and passes each
 * activity to MobileNativeUi. adapt reads the display size and puts it in landscape order when
 * needed. It then pushes the size into AutoSizeConfig through reflection and has AutoSize
 * recompute the global density. For HomeActivity, a layout listener also caps the channel list's
 * height.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

public final class MobileDisplay implements Application.ActivityLifecycleCallbacks {
    /**
     * Ensures the lifecycle callbacks are registered only once per process.
     */
    private static boolean installed;
    /**
     * Records HomeActivity instances that already have a layout listener, so repeated install
     * calls never add a second one; weak keys plus onActivityDestroyed drop ended activities.
     */
    private static final WeakHashMap<Activity, Boolean> fittedHomes = new WeakHashMap<>();

    private MobileDisplay() {
    }

    /**
     * Any one of the television UI mode, the leanback feature or the television feature turns
     * mobile handling off.
     */
    public static boolean isMobile(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return MobileDisplayPolicy.enabled(
                uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION,
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK),
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION));
    }

    public static void install(Activity activity) {
        if (!isMobile(activity)) {
            return;
        }
        if (!installed) {
            activity.getApplication().registerActivityLifecycleCallbacks(new MobileDisplay());
            installed = true;
        }
        // The callbacks only see lifecycle events after registration, so the activity calling
        // install is adapted here directly.
        adapt(activity);
        MobileNativeUi.install(activity);
        if (activity.getClass().getName().equals("com.main.ui.activity.HomeActivity")
                && !fittedHomes.containsKey(activity)) {
            fittedHomes.put(activity, true);
            // Runs on every global layout pass of this activity; fitChannelList returns early
            // until the list and its parent exist.
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> fitChannelList(activity));
        }
    }

    private static void fitChannelList(Activity activity) {
        int identifier = activity.getResources().getIdentifier("mLvChannelList", "id", activity.getPackageName());
        View list = activity.findViewById(identifier);
        if (list == null || !(list.getParent() instanceof android.view.ViewGroup)) {
            return;
        }
        android.view.ViewGroup parent = (android.view.ViewGroup) list.getParent();
        // Acts only once the parent has been measured, so a zero height never produces a size.
        if (!parent.getClass().getName().endsWith(".HomeLiveRootView") || parent.getHeight() <= 0) {
            return;
        }
        float density = MobileNativeUi.density(activity);
        int mobileMaximum = Math.round(480 * density);
        // The height is the smaller of 480 dp and the space below the list's top minus 12 dp; with
        // density 2, a 1000 px parent and the list top at 100 px, that is min(960, 876) = 876.
        int available = parent.getHeight() - list.getTop() - Math.round(12 * density);
        ViewGroup.LayoutParams parameters = list.getLayoutParams();
        int height = Math.min(mobileMaximum, available);
        // Setting the parameters triggers another layout pass and so another call; the inequality
        // check ends that loop once the height matches.
        if (height > 0 && parameters.height != height) {
            parameters.height = height;
            list.setLayoutParams(parameters);
        }
    }

    public static void adapt(Activity activity) {
        if (!isMobile(activity)) {
            return;
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int requestedOrientation = activity.getRequestedOrientation();
            // Counts as landscape if the activity requests any landscape orientation or the
            // configuration already is landscape, so a display still reported as portrait is
            // swapped early.
            boolean landscape = requestedOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || requestedOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || requestedOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || requestedOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int width = MobileDisplayPolicy.width(metrics.widthPixels, metrics.heightPixels, landscape);
            int height = MobileDisplayPolicy.height(metrics.widthPixels, metrics.heightPixels, landscape);
            if (width <= 0 || height <= 0) {
                return;
            }
            Class<?> autoSizeConfig = Class.forName("me.jessyan.autosize.AutoSizeConfig");
            Object configuration = autoSizeConfig.getMethod("getInstance").invoke(null);
            // The previous width is used only for the log line below.
            int previous = ((Number) autoSizeConfig.getMethod("getScreenWidth").invoke(configuration)).intValue();
            autoSizeConfig.getMethod("setScreenWidth", int.class).invoke(configuration, width);
            autoSizeConfig.getMethod("setScreenHeight", int.class).invoke(configuration, height);
            Class.forName("me.jessyan.autosize.AutoSize")
                    .getMethod("autoConvertDensityOfGlobal", Activity.class)
                    .invoke(null, activity);
            if (previous != width) {
                Log.i("WiwyMobile", "Native width corrected " + previous + " -> " + width + " on "
                        + activity.getClass().getSimpleName());
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // If the sizing classes are absent or any reflective call fails, the activity keeps
            // its current density and only a warning is logged.
            Log.w("WiwyMobile", "Native display adapter unavailable", exception);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // The pre-callbacks run before the activity's own onCreate and onResume; onActivityCreated
        // and onActivityResumed repeat adapt for platforms that do not deliver pre-callbacks.
        adapt(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        adapt(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        adapt(activity);
        MobileNativeUi.install(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        adapt(activity);
        MobileNativeUi.install(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Stops tracking the home screen and tells MobileNativeUi to forget the activity.
        fittedHomes.remove(activity);
        MobileNativeUi.forget(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
