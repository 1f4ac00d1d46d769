/*
 * Swaps a player's URL for a freshly resolved source when that URL maps to a JrFlixRemoteConfig
 * code. prepare records a Selection for the player and resolves it on a two-thread daemon pool,
 * then posts back to the player's main Handler to set the URL and call prepareHls. A Selection
 * stays valid only while it is still the one mapped in ACTIVE, the player is not released and its
 * requestTicket equals the value captured at prepare, so late results are dropped. recover allows
 * one re-resolution after a network-type failure. The player is reached only through its declared
 * fields and methods by name.
 */
package app.elvolia;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Resolves the source of a selected remote channel in the background and hands
 * it to the player through its own fields and methods via reflection.
 */
public final class JrFlixPlayback {
    private static final String TAG = "WiwyJrFlixPlayback";
    private static final ExecutorService WORK =
            Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "WiwyBtvResolve");
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Weak keys let a dropped player be collected; WeakHashMap is not thread-safe, so every access
     * locks on it.
     */
    private static final Map<Object, Selection> ACTIVE = new WeakHashMap<>();

    private JrFlixPlayback() { }

    /**
     * False means the URL has no code or reflection failed and the caller keeps its normal path;
     * true means resolution has taken over. Any earlier selection for the player is cancelled
     * first.
     */
    public static boolean prepare(Object player) {
        try {
            String original = (String) get(player, "url");
            String code = JrFlixRemoteConfig.codeForUrl(original);
            if (code.isEmpty()) return false;

            cancel(player);
            Selection selection = new Selection(code, original, ticket(player));
            synchronized (ACTIVE) { ACTIVE.put(player, selection); }
            launch(player, selection);
            return true;
        } catch (Exception exception) {
            Log.w(TAG, "Playback hook unavailable: " + exception.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * True tells the caller the failure is handled: it is absorbed while a resolution is pending,
     * and triggers one fresh resolution if an IOException is in its cause chain. A second failure
     * after the retry returns false.
     */
    public static boolean recover(Object player, Throwable failure) {
        try {
            Selection selection;
            synchronized (ACTIVE) { selection = ACTIVE.get(player); }
            if (selection == null || !current(player, selection)) return false;
            if (selection.pending) return true;
            if (selection.retried || !networkFailure(failure)) return false;

            selection.retried = true;
            Log.i(TAG, "Refreshing failed source once: " + selection.code);
            launch(player, selection);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The mapping is removed before the task is interrupted, so a result that still arrives fails
     * current and is ignored.
     */
    public static void cancel(Object player) {
        Selection selection;
        synchronized (ACTIVE) { selection = ACTIVE.remove(player); }
        if (selection != null && selection.task != null) selection.task.cancel(true);
    }

    /**
     * Marks the selection pending and the player resolving before submitting; on a retry the
     * player is first stopped through its call method with no arguments.
     */
    private static void launch(Object player, Selection selection) throws Exception {
        Handler main = (Handler) get(player, "main");
        Context context = (Context) get(player, "context");
        selection.pending = true;
        set(player, "resolving", true);
        if (selection.retried) {
            invoke(player, "call", new Class<?>[]{String.class, Class[].class, Object[].class},
                    "stop", new Class<?>[0], new Object[0]);
        }

        // Resolves only while the selection is current; a null result means it was superseded and
        // is reported as cancelled on the main thread.
        selection.task = WORK.submit(() -> {
            Throwable failure = null;
            String fresh = null;
            try {
                fresh = current(player, selection)
                        ? JrFlixRemoteConfig.resolve(context, selection.code, selection.originalUrl)
                        : null;
            } catch (Exception exception) {
                failure = exception;
            }
            String source = fresh;
            Throwable lastFailure = failure;

            // All player changes happen on the main Handler, and current is checked again there
            // because the player may have moved on during resolution.
            main.post(() -> {
                try {
                    if (!current(player, selection)) return;
                    selection.pending = false;
                    set(player, "resolving", false);
                    if (lastFailure != null) {
                        throw new IOException("Channel catalogue unavailable", lastFailure);
                    }
                    if (source == null) throw new IOException("Channel resolution cancelled");

                    // The resolved source is stored for the code before the player is prepared
                    // with it.
                    JrFlixRemoteConfig.remember(selection.code, source);
                    @SuppressWarnings("unchecked")
                    Map<String, String> headers =
                            (Map<String, String>) get(player, "headers");
                    // prepareHls gets its own copy of the headers; a null headers field throws
                    // here and goes to the error path.
                    Map<String, String> copy = new HashMap<>(headers);
                    set(player, "url", source);
                    set(player, "prepared", false);
                    set(player, "buffering", false);
                    invoke(player, "prepareHls",
                            new Class<?>[]{String.class, Map.class}, source, copy);
                    Log.i(TAG, "Prepared fresh channel: " + selection.code
                            + " retry=" + selection.retried);
                } catch (Exception exception) {
                    // Errors are reported only for a current selection; cause unwraps
                    // InvocationTargetException so reportError receives what prepareHls threw
                    // rather than the reflection wrapper.
                    try {
                        if (current(player, selection)) {
                            selection.pending = false;
                            set(player, "resolving", false);
                            invoke(player, "reportError",
                                    new Class<?>[]{Throwable.class}, cause(exception));
                        }
                    } catch (Exception nested) {
                        Log.w(TAG, "Channel preparation unavailable: "
                                + nested.getClass().getSimpleName());
                    }
                }
            });
        });
    }

    private static boolean current(Object player, Selection selection) throws Exception {
        synchronized (ACTIVE) {
            if (ACTIVE.get(player) != selection) return false;
        }
        return !((Boolean) get(player, "released")) && selection.ticket == ticket(player);
    }

    private static int ticket(Object player) throws Exception {
        return ((AtomicInteger) get(player, "requestTicket")).get();
    }

    private static boolean networkFailure(Throwable failure) {
        // Walks at most 12 causes, so an IOException wrapped in a RuntimeException still counts
        // and a long cause chain cannot loop forever.
        for (int depth = 0; failure != null && depth < 12; depth++, failure = failure.getCause()) {
            if (failure instanceof IOException) return true;
        }
        return false;
    }

    private static Throwable cause(Throwable failure) {
        if (failure instanceof InvocationTargetException
                && ((InvocationTargetException) failure).getCause() != null) {
            return ((InvocationTargetException) failure).getCause();
        }
        return failure;
    }

    /**
     * getDeclaredField looks only at the player's own class, not its superclasses.
     */
    private static Object get(Object source, String field) throws Exception {
        Field value = source.getClass().getDeclaredField(field);
        value.setAccessible(true);
        return value.get(source);
    }

    private static void set(Object source, String field, Object value) throws Exception {
        Field property = source.getClass().getDeclaredField(field);
        property.setAccessible(true);
        property.set(source, value);
    }

    private static Object invoke(Object target, String method,
                                 Class<?>[] types, Object... values) throws Exception {
        Method operation = target.getClass().getDeclaredMethod(method, types);
        operation.setAccessible(true);
        return operation.invoke(target, values);
    }

    /**
     * Per-prepare state: code, URL and ticket are fixed; pending is true from launch until the
     * main-thread result, retried limits recovery to one attempt, and task lets cancel interrupt
     * the worker.
     */
    private static final class Selection {
        final String code;
        final String originalUrl;
        final int ticket;
        boolean pending;
        boolean retried;
        Future<?> task;

        Selection(String code, String originalUrl, int ticket) {
            this.code = code;
            this.originalUrl = originalUrl;
            this.ticket = ticket;
        }
    }
}
