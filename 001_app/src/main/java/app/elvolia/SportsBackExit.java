/*
 * Implements double-press-to-exit: the first back press stores its uptime and shows a toast, and a
 * second press within two seconds reports exit. The state is static and guarded by the class lock.
 */
package app.elvolia;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

final class SportsBackExit {
    private static final long CONFIRM_WINDOW_MS = 2_000L;
    private static long lastBackAt;

    private SportsBackExit() {
    }

    static synchronized boolean shouldExit(Context context) {
        long now = SystemClock.uptimeMillis();
        if (lastBackAt > 0L && now - lastBackAt <= CONFIRM_WINDOW_MS) {
            // Reset so that a third quick press starts a new confirmation.
            lastBackAt = 0L;
            return true;
        }
        lastBackAt = now;
        Toast.makeText(context, "Pulsa atrás otra vez para salir del evento",
                Toast.LENGTH_SHORT).show();
        return false;
    }
}
