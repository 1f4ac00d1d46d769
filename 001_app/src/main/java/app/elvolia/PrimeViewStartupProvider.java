package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.WeakHashMap;

/** Requests startup channel catalog warmup and tracks the home activity lifecycle. */
public final class PrimeViewStartupProvider extends ContentProvider
        implements Application.ActivityLifecycleCallbacks {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final WeakHashMap<Activity, Boolean> restoredHome = new WeakHashMap<>();
    private int startedActivities;
    private boolean coverAttached;
    private final Runnable stopWarmup = ExtraTvHlsPlayer::cancelStartupPrebuffer;

    private static boolean isWelcome(final Activity activity) {
        final String name = activity.getClass().getName();
        return "com.interactive.brasiliptv.ui.activity.WelcomeActivity".equals(name)
                || "com.main.ui.activity.WelcomeActivity".equals(name);
    }

    @Override
    public boolean onCreate() {
        if (getContext() == null) return false;
        try {
            ExtraTvHlsPlayer.preloadCatalog(getContext());
            AstraTvChannels.schedulePrewarm(getContext());
            TvlokuraChannels.prewarmAfterStartup(getContext());
            Log.i("WiwyPrimeView", "Startup channel catalog warmup requested");
        } catch (final RuntimeException error) {
            Log.w("WiwyPrimeView", "Startup channel catalog warmup unavailable", error);
        }
        if (getContext().getApplicationContext() instanceof Application) {
            ((Application) getContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(this);
        }
        return true;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (activity.isFinishing()) return;
        if (!"com.main.ui.activity.HomeActivity".equals(activity.getClass().getName())) return;

        RqTvPlusStartup.scheduleWarmup(activity);
        AstraTvChannels.schedulePrewarm(activity);
        AstraSportsEvents.schedulePreload();
        if (Boolean.TRUE.equals(restoredHome.get(activity))) {
            coverAttached = true;
            return;
        }
        if (coverAttached) return;
        coverAttached = true;
        main.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            StartupLoading.attach(activity);
        });
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle state) {
        if ("com.main.ui.activity.HomeActivity".equals(activity.getClass().getName())) {
            final Intent intent = activity.getIntent();
            final int restored = intent == null ? 0 : (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            restoredHome.put(activity, state != null || (intent != null
                    && (intent.getFlags() & restored) != 0));
        }
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        startedActivities++;
        main.removeCallbacks(stopWarmup);
        final String name = activity.getClass().getName();
        if (isWelcome(activity)
                || "com.main.ui.activity.HomeActivity".equals(name)) {
            ExtraTvHlsPlayer.preloadStartupVideo(activity);
        }
    }

    @Override public void onActivityPaused(final Activity activity) {}

    @Override
    public void onActivityStopped(final Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0
                && (!isWelcome(activity) || !activity.isFinishing())) {
            main.postDelayed(stopWarmup, 1000L);
        }
    }

    @Override public void onActivitySaveInstanceState(final Activity activity, final Bundle value) {}

    @Override public void onActivityDestroyed(final Activity activity) {
        restoredHome.remove(activity);
        if ("com.main.ui.activity.HomeActivity".equals(activity.getClass().getName())
                && activity.isFinishing() && !activity.isChangingConfigurations()) {
            coverAttached = false;
        }
    }

    @Override
    public Cursor query(final Uri value, final String[] projection,
                        final String selection, final String[] args, final String order) {
        return null;
    }

    @Override public String getType(final Uri value) { return null; }

    @Override public Uri insert(final Uri value, final ContentValues values) { return null; }

    @Override public int delete(final Uri value, final String selection, final String[] args) { return 0; }

    @Override
    public int update(final Uri value, final ContentValues values,
                      final String selection, final String[] args) {
        return 0;
    }
}
