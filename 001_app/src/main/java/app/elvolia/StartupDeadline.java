/*
 * Gives a controller a second release path of its own. arm reads the controller's view field, then
 * twenty seconds later on the main thread calls its private remove(String) if that view is still
 * attached. Every failure is logged by exception class name and swallowed.
 */
package app.elvolia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Releases a startup cover, found by reflection, once its 20 second wait ends. */
public final class StartupDeadline {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StartupDeadline() {}

    public static void arm(Object controller) {
        try {
            Field field;
            try {
                field = controller.getClass().getDeclaredField("cover");
            } catch (NoSuchFieldException missingCover) {
                // A controller without a cover field is tried for a root field; if neither exists,
                // the outer catch logs and nothing is scheduled.
                field = controller.getClass().getDeclaredField("root");
            }
            field.setAccessible(true);
            Object value = field.get(controller);
            if (!(value instanceof View)) return;

            // Weak references let the controller and view be collected before the delay ends, in
            // which case the callback does nothing.
            WeakReference<Object> owner = new WeakReference<>(controller);
            WeakReference<View> child = new WeakReference<>((View) value);
            MAIN.postDelayed(() -> {
                Object current = owner.get();
                View cover = child.get();
                // A view with no parent has already been detached, so remove is not called again.
                if (current == null || cover == null || cover.getParent() == null) return;
                try {
                    Method remove = current.getClass()
                        .getDeclaredMethod("remove", String.class);
                    remove.setAccessible(true);
                    remove.invoke(current, "deadline-20s");
                    Log.i("WiwyStartup", "Independent cover deadline completed");
                } catch (Exception cleanupError) {
                    Log.w("WiwyStartup", "Cover deadline cleanup unavailable: "
                        + cleanupError.getClass().getSimpleName());
                }
            }, 20_000L);
        } catch (Exception error) {
            Log.w("WiwyStartup", "Independent deadline unavailable: "
                + error.getClass().getSimpleName());
        }
    }
}
