/*
 * Lets one caller start a background load and another pick up its Future later and block on it
 * through await, which rethrows the loader's own exception rather than the ExecutionException
 * wrapper.
 */
package app.elvolia;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** Starts a slow load once and hands its pending result to a single taker. */
final class StartupCatalog<T> {
    private Future<T> pending;
    private boolean started;

    synchronized void start(Executor executor, Callable<T> loader) {
        // Only the first start runs a loader; later calls are ignored, even after take.
        if (started) return;
        FutureTask<T> task = new FutureTask<>(loader);
        executor.execute(task);
        pending = task;
        started = true;
    }

    synchronized Future<T> take() {
        Future<T> task = pending;
        // Clearing the field makes a second take, or one made before start, return null.
        pending = null;
        return task;
    }

    static <T> T await(Future<T> task) throws Exception {
        try {
            return task.get();
        } catch (ExecutionException error) {
            Throwable cause = error.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw error;
        }
    }
}
