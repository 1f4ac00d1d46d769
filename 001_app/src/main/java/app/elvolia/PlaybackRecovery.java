/*
 * Defers a playback error reported as event "20900" after a long background period on non-mobile
 * displays, while a recovery that lasts at most a minute refreshes the server list through the
 * host app's own classes and then restarts the current channel. onResume creates at most one
 * recovery per activity and posts it to the main looper. run then polls every 500 ms: it requests
 * servers once through a proxied observer, then waits for the response and for serversReady.
 * handle swallows the error only while that recovery is current, and finish is the single exit
 * that clears state and either restarts the channel or replays a swallowed error.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class PlaybackRecovery implements Runnable {
    private static final String TAG = "WiwyPlaybackRecovery";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Weak keys and weak values, so neither the activity nor the last attached fragment is kept
     * alive by this map.
     */
    private static final WeakHashMap<Activity, WeakReference<Object>> LIVE = new WeakHashMap<>();
    /**
     * current() compares against this entry, so replacing or removing it invalidates any older
     * instance for the same activity.
     */
    private static final WeakHashMap<Activity, PlaybackRecovery> ACTIVE = new WeakHashMap<>();
    private static final long LIMIT_MS = 60_000L;
    private final WeakReference<Activity> host;
    private final WeakReference<Object> fragment;
    /**
     * Strong reference compared by identity with selectedChannel, so a different channel object
     * ends the recovery.
     */
    private final Object channel;
    private final long deadline;
    private Object model;
    private boolean closed;
    /**
     * Set when an error was swallowed, so that finishing without a restart replays it.
     */
    private boolean intercepted;
    private boolean requested;
    /**
     * Becomes true only from the Y2 callback of this recovery's own request.
     */
    private boolean serversReceived;

    private PlaybackRecovery(Activity activity, Object fragment, Object channel) {
        this.host = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        this.channel = channel;
        deadline = SystemClock.elapsedRealtime() + LIMIT_MS;
    }

    public static void attach(Object fragment) {
        try {
            Activity activity = (Activity) call(fragment, "C6");
            if (activity != null && !MobileDisplay.isMobile(activity)) {
                // Only non-mobile displays are registered, and a later fragment replaces the
                // earlier one for the same activity.
                LIVE.put(activity, new WeakReference<>(fragment));
            }
        } catch (Exception ex) { log("Live registration unavailable", ex); }
    }

    // Starts a bounded recovery only after the app has been in the background for at least five minutes.
    static void onResume(Activity activity, long backgroundedAt) {
        // A zero or negative backgroundedAt means no timestamp. For example, a gap of 299,999 ms
        // returns here, while 300,000 ms proceeds.
        if (MobileDisplay.isMobile(activity) || backgroundedAt <= 0L ||
                SystemClock.elapsedRealtime() - backgroundedAt < 300_000L) return;
        // Ends any earlier recovery first, and that may replay its deferred error.
        cancel(activity);
        try {
            WeakReference<Object> ref = LIVE.get(activity);
            Object fragment = ref == null ? null : ref.get();
            Object channel = selectedChannel(activity);
            if (fragment != null && channel != null && visible(fragment, activity)) {
                PlaybackRecovery recovery = new PlaybackRecovery(activity, fragment, channel);
                ACTIVE.put(activity, recovery);
                Log.i(TAG, "Long resume: waiting for network and native authentication");
                MAIN.post(recovery);
            }
        } catch (Exception ex) { log("Resume recovery unavailable", ex); }
    }

    // Returns true when the playback error is swallowed because a recovery is still in progress.
    public static boolean handle(Object fragment, String event) {
        // Any other event passes through unhandled.
        if (!"20900".equals(event)) return false;
        try {
            Activity activity = (Activity) call(fragment, "C6");
            PlaybackRecovery recovery = ACTIVE.get(activity);
            // The fragment is matched by identity, so errors from another fragment are not
            // swallowed.
            if (recovery != null && recovery.fragment.get() == fragment && recovery.current()) {
                if (SystemClock.elapsedRealtime() >= recovery.deadline) {
                    // Past the deadline, any earlier deferred error is replayed and this one goes
                    // back to the caller. finish removes the ACTIVE entry before replaying, so a
                    // re-entrant handle call returns false.
                    recovery.finish(false);
                    return false;
                }
                recovery.intercepted = true;
                Log.i(TAG, "EC5 deferred during bounded resume recovery");
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    public static boolean handleCode(Object fragment, int code) {
        return code == 20900 && handle(fragment, "20900");
    }

    static void cancel(Activity activity) {
        PlaybackRecovery recovery = ACTIVE.get(activity);
        if (recovery != null) recovery.finish(false);
    }

    static void onAuthResult(boolean success) {
        // Iterates a copy because finish removes entries from ACTIVE. On success the recovery runs
        // at once instead of after its 500 ms delay, and removeCallbacks keeps a single pending
        // run.
        for (PlaybackRecovery recovery : new ArrayList<>(ACTIVE.values())) {
            if (!success) recovery.finish(false);
            else { MAIN.removeCallbacks(recovery); MAIN.post(recovery); }
        }
    }

    @Override
    public void run() {
        // The screen has changed, so nothing is replayed.
        if (!current()) { finish(false, false); return; }
        if (SystemClock.elapsedRealtime() >= deadline) { finish(false); return; }
        Activity activity = host.get();
        // Waiting offline or while SessionRecovery is pending still counts against the deadline.
        if (!networkReady(activity) || SessionRecovery.isPending()) { schedule(); return; }
        try {
            if (!requested) {
                requested = true;
                requestServers(activity);
                schedule();
            } else if (serversReceived && serversReady(activity)) {
                finish(true);
            } else {
                schedule();
            }
        } catch (Exception ex) {
            log("Native server refresh unavailable", ex);
            finish(false);
        }
    }

    /**
     * Removing first keeps at most one pending post of this runnable.
     */
    private void schedule() { MAIN.removeCallbacks(this); if (!closed) MAIN.postDelayed(this, 500L); }

    // The recovery stays valid only while the same activity, fragment and channel remain on screen.
    private boolean current() {
        Activity activity = host.get();
        Object live = fragment.get();
        if (closed || activity == null || activity.isFinishing() || activity.isDestroyed() ||
                ACTIVE.get(activity) != this || live == null) return false;
        try {
            // Any reflection failure counts as not current.
            return selectedChannel(activity) == channel && visible(live, activity);
        } catch (Exception ex) { return false; }
    }

    // Wraps the activity's observer in a proxy so the SLB response can be watched before it is forwarded.
    private void requestServers(Activity activity) throws Exception {
        ClassLoader loader = activity.getClassLoader();
        Object target = call(activity, "r5");
        Class<?> observerType = loader.loadClass("qb.s0");
        Object observer = Proxy.newProxyInstance(loader, new Class<?>[]{observerType}, (proxy, method, args) -> {
            // Object methods are answered locally and never forwarded to the target.
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (method.getName().equals("equals")) return proxy == args[0];
                return "WiwySlbRecoveryObserver";
            }
            // After close, calls are dropped rather than forwarded.
            if (closed) return null;
            // Forwards to the activity's own observer first, so its handling runs unchanged.
            Object result = method.invoke(target, args);
            // Y2 marks the response as received and runs the recovery at once on the main thread.
            // T0 ends the recovery as a failure.
            if (method.getName().equals("Y2"))
                MAIN.post(() -> { if (!closed) { stopModel(); serversReceived = true; Log.i(TAG, "Fresh native SLB response; waiting for server parsing"); MAIN.removeCallbacks(this); MAIN.post(this); } });
            else if (method.getName().equals("T0"))
                MAIN.post(() -> finish(false));
            return result;
        });
        Class<?> modelType = loader.loadClass("ac.k2");
        // The model holds the proxy observer, and stopModel releases it through k.
        model = modelType.getConstructor(observerType).newInstance(observer);
        Object user = call(singleton(loader, "cc.m0"), "v");
        if (user == null) throw new IllegalStateException("Native user unavailable");
        String token = (String) call(call(singleton(loader, "i2.a"), "a"), "k");
        String[] families = new String[]{(String) call(singleton(loader, "fa.d"), "h")};
        // Requests "merge" with the token, a one-element family array and the user's pay and
        // identity values.
        modelType.getMethod("h", String.class, String.class, String[].class, String.class, String.class, boolean.class)
                .invoke(model, "merge", token, families, call(user, "getHasPay"), call(user, "getUserIdentity"), false);
        Log.i(TAG, "Native SLB refresh requested");
    }

    private static boolean serversReady(Activity activity) throws Exception {
        ClassLoader loader = activity.getClassLoader();
        Object servers = singleton(loader, "cc.h0");
        Object state = loader.loadClass("cc.h0$a").getField("b").get(null);
        // Both o() and n(b) must be true, and each result is unboxed from Boolean.
        return (Boolean) call(servers, "o") &&
                (Boolean) servers.getClass().getMethod("n", loader.loadClass("cc.h0$a")).invoke(servers, state);
    }

    private static Object selectedChannel(Activity activity) throws Exception {
        return call(singleton(activity.getClassLoader(), "c8.f"), "w");
    }

    private static boolean visible(Object fragment, Activity activity) throws Exception {
        View view = (View) call(fragment, "n7");
        // The fragment must still report this activity, and its view must be attached and shown.
        return call(fragment, "C6") == activity && view != null && view.isAttachedToWindow() && view.isShown();
    }

    private static boolean networkReady(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A null manager or no connected network counts as not ready, so run reschedules.
        return active != null && active.isConnected();
    }

    private void finish(boolean restart) { finish(restart, true); }

    // Restarts the channel on success; otherwise re-raises a deferred error if one was swallowed.
    private void finish(boolean restart, boolean resumeInterception) {
        // Repeated calls do nothing, because only the first one passes this check.
        if (closed) return;
        // Computed before closed is set, since current() returns false once closed.
        boolean wasCurrent = current();
        closed = true;
        MAIN.removeCallbacks(this);
        Activity activity = host.get();
        if (ACTIVE.get(activity) == this) ACTIVE.remove(activity);
        stopModel();
        Object live = fragment.get();
        // If the screen changed, neither a restart nor a replay happens. Cleanup has already run.
        if (!wasCurrent) return;
        try {
            if (restart) { call(live, "Nb"); Log.i(TAG, "Resume recovery complete: current channel restarted once"); }
            else if (resumeInterception && intercepted) { live.getClass().getMethod("I2", String.class, boolean.class).invoke(live, "20900", false); Log.w(TAG, "Resume recovery ended; genuine EC5 remains available"); }
        } catch (Exception ex) {
            log("Channel recovery unavailable", ex);
            // If the restart threw, a swallowed error is still replayed as a fallback.
            if (intercepted) { try { live.getClass().getMethod("I2", String.class, boolean.class).invoke(live, "20900", false); } catch (Exception ignored) {} }
        }
    }

    private void stopModel() {
        if (model == null) return;
        try { call(model, "k"); } catch (Exception ex) { log("SLB cleanup unavailable", ex); }
        // Cleared even when k fails, so cleanup is never retried.
        model = null;
    }

    private static Object singleton(ClassLoader loader, String name) throws Exception {
        // Reads the public static field a of the named class.
        return loader.loadClass(name).getField("a").get(null);
    }

    // Invokes a no-argument method, searching declared methods up the class hierarchy.
    private static Object call(Object target, String name) throws Exception {
        // Searches from the runtime class upward and the first declared match wins. Only
        // no-argument methods are found, and exceptions thrown by the invoked method propagate.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {}
        }
        throw new NoSuchMethodException(name);
    }

    private static void log(String message, Exception ex) {
        // Only the exception's class name is logged, without its message or stack trace.
        Log.w(TAG, message + ": " + ex.getClass().getSimpleName());
    }
}
