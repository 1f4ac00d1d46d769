/*
 * Runs at most one automatic re-authentication at a time on the main thread. recover or onResume
 * starts it through a class loaded by name, onNativeResult ends it, and the static fields carry
 * the state between those calls. A delayed watchdog warns when no result arrives within 20
 * seconds, and notices are limited to one per 15 seconds. isWithinDialogGracePeriod lets callers
 * hold back a login prompt while an attempt is less than a minute old.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/** Coordina reautenticación automática sin duplicarla ni interrumpir la UI. */
public final class SessionRecovery {
    private static final String TAG = "WiwySessionRecovery";
    static final long STALE_PAUSE_MS = 5 * 60_000L;
    private static final long RETRY_COOLDOWN_MS = 60_000L;
    /**
     * The state below is changed only on the main looper; recover and onNativeResult enforce that
     * by posting to this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean pending;
    private static long lastAttempt;
    private static long lastSuccess;
    private static long lastNotice;
    /**
     * Held weakly so a finished activity is not kept alive just to show a toast.
     */
    private static WeakReference<Activity> owner =
            new WeakReference<Activity>(null);

    static boolean isPending() {
        return pending;
    }

    /**
     * Fires 20 seconds after an attempt starts; it only warns and never starts another attempt.
     */
    private static final Runnable SLOW_REQUEST = () -> {
        if (!pending) return;
        Log.w(TAG, "Native authentication still pending after 20000 ms; no parallel retry");
        notice("La conexión está tardando. Puedes reintentar desde Perfil.");
    };

    private SessionRecovery() {}

    static void onResume(Activity activity, long pausedAtMs) {
        long now = SystemClock.elapsedRealtime();
        // Recovers only after a pause of at least five minutes, and zero or negative pausedAtMs
        // means no recorded pause. A success within the last five minutes also suppresses
        // recovery.
        if (pausedAtMs <= 0 || now - pausedAtMs < STALE_PAUSE_MS) return;
        if (lastSuccess > 0 && now - lastSuccess < STALE_PAUSE_MS) return;
        recover(activity, "long-background");
    }

    /** Lanza la reautenticación nativa tras un evento de autorización, sin
     *  solicitudes paralelas y con una espera mínima entre intentos. */
    public static void recover(Activity activity, String reason) {
        // Calls from other threads are re-posted to the main thread, so the checks below never
        // race.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(() -> recover(activity, reason));
            return;
        }
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) return;
        owner = new WeakReference<>(activity);
        String safeReason = safeCode(reason);
        Log.i(TAG, "Automatic auth event code=" + safeReason
                + " pending=" + pending);
        // An attempt in flight, or one started under 60 seconds ago, makes this call a no-op:
        // calls at 0 s and 45 s start one attempt, and a call at 61 s starts another.
        if (pending) return;
        long now = SystemClock.elapsedRealtime();
        if (lastAttempt > 0 && now - lastAttempt < RETRY_COOLDOWN_MS) return;
        // State is set before the reflective call, so a result that arrives during that call still
        // finds pending set.
        pending = true;
        lastAttempt = now;
        MAIN.postDelayed(SLOW_REQUEST, 20_000L);
        try {
            // El autenticador nativo se resuelve por nombre en tiempo de ejecución.
            Class<?> authClass = activity.getClassLoader().loadClass("za.f");
            Object instance = authClass.getField("a").get(null);
            authClass.getMethod("u", Context.class)
                    .invoke(instance, activity.getApplicationContext());
            Log.i(TAG, "Native reauthentication started; reason=" + safeReason);
        } catch (Exception e) {
            // Any failure to find or invoke the authenticator clears pending and the watchdog, but
            // lastAttempt stays set, so the cooldown still applies.
            pending = false;
            MAIN.removeCallbacks(SLOW_REQUEST);
            Log.w(TAG, "Native recovery unavailable: " + e.getClass().getSimpleName());
            notice("No se pudo reconectar. Reintenta desde Perfil.");
        }
    }

    public static void onNativeResult(boolean success) {
        // lastSuccess is recorded even when no attempt is pending; the rest runs only while an
        // attempt started here is pending.
        MAIN.post(() -> {
            if (success) lastSuccess = SystemClock.elapsedRealtime();
            if (!pending) return;
            pending = false;
            MAIN.removeCallbacks(SLOW_REQUEST);
            Log.i(TAG, "Native recovery completed success=" + success);
            PlaybackRecovery.onAuthResult(success);
            if (!success) notice("No se pudo recuperar la sesión. Reintenta desde Perfil.");
        });
    }

    private static String safeCode(String reason) {
        // Reasons that are null, longer than 80 characters, or contain anything other than
        // letters, digits, underscore, dot or dash are logged as unspecified.
        if (reason == null || reason.length() > 80
                || !reason.matches("[A-Za-z0-9_.-]+")) return "unspecified";
        return reason;
    }

    private static void notice(String message) {
        Activity activity = owner.get();
        long now = SystemClock.elapsedRealtime();
        // No toast is shown when the owner is gone or finishing, or within 15 seconds of the
        // previous one.
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()
                || lastNotice > 0 && now - lastNotice < 15_000) return;
        lastNotice = now;
        Toast.makeText(activity.getApplicationContext(), message,
                Toast.LENGTH_LONG).show();
    }

    /** Evita mostrar un login emergente mientras la reautenticación nativa
     *  ya solicitada sigue en curso. */
    public static boolean isWithinDialogGracePeriod() {
        if (!isPending()) return false;
        // Deferral lasts at most the 60-second cooldown, even if the attempt never reports back.
        if (SystemClock.elapsedRealtime() - lastAttempt
                >= RETRY_COOLDOWN_MS) return false;
        Log.i(TAG, "Playback login prompt deferred during recovery");
        return true;
    }
}
