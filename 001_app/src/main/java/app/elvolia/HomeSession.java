/*
 * Follows the host's home screen for the life of the process. attach, from StartupLoading, remembers the home
 * activity, adds the TV header shortcut through TvStartupStatus and watches the home's lifecycle: it notes when the
 * home was paused and when it left the foreground, and on the next resume hands those times to SessionRecovery and
 * PlaybackRecovery, which recover only after a long absence. resumeExistingTask lets the launcher entry bring a home
 * that is still alive back to the front instead of opening the welcome screen again. onInput sees every key first:
 * a key press means the user has taken over, so a pending playback recovery ends.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** Home screen session: task resume, background times for the recoveries, and key input. */
final class HomeSession implements Application.ActivityLifecycleCallbacks {
    private static final WeakHashMap<Activity, HomeSession> SESSIONS = new WeakHashMap<>();
    /**
     * The last attached home; weak, so a destroyed home is not kept alive for the next launch.
     */
    private static WeakReference<Activity> home = new WeakReference<>(null);

    private final Activity host;
    /**
     * Elapsed realtime of the last pause and of the last stop; 0 means none since the last resume.
     */
    private long pausedAt;
    private long backgroundedAt;

    private HomeSession(Activity activity) {
        host = activity;
    }

    /**
     * Returns true when a home from an earlier launch is still alive; it is brought to the front as it is, and the
     * caller opens nothing else.
     */
    static boolean resumeExistingTask(Activity entry) {
        Activity current = home.get();
        if (current == null || current.isFinishing() || current.isDestroyed()) return false;
        entry.startActivity(new Intent(entry, current.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        return true;
    }

    static void attach(Activity activity) {
        if (SESSIONS.containsKey(activity)) return;
        home = new WeakReference<>(activity);
        HomeSession session = new HomeSession(activity);
        SESSIONS.put(activity, session);
        activity.getApplication().registerActivityLifecycleCallbacks(session);
        if (!MobileDisplay.isMobile(activity)) TvStartupStatus.attach(activity);
    }

    static void onInput(Activity activity, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) PlaybackRecovery.cancel(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == host) pausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == host) backgroundedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != host) return;
        SessionRecovery.onResume(host, pausedAt);
        PlaybackRecovery.onResume(host, backgroundedAt);
        pausedAt = 0L;
        backgroundedAt = 0L;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != host) return;
        SESSIONS.remove(host);
        host.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}
