/*
 * Runs a caller-supplied loader on a worker executor and hands outcomes back through the
 * Scheduler, which also runs every retry. An integer generation acts as a ticket: each attempt
 * captures it, and start, cancel or a successful open bumps it, so every older worker task, posted
 * callback and queued retry becomes a no-op. A result that ready rejects, or an exception, goes to
 * waiting and schedules another attempt with a growing delay.
 */
package app.elvolia;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** Runs one server load at a time and retries with backoff until cancelled. */
final class SportsServerLoad<T> {
    interface Scheduler {
        void post(Runnable action, long delayMillis);
        void remove(Runnable action);
    }

    private final ExecutorService worker;
    private final Scheduler ui;
    private final LegacyFunctions.LongSupplier cooldown;
    /**
     * Volatile because the worker thread reads it to notice that its ticket has gone stale.
     */
    private volatile int generation;
    private Future<?> pending;
    private Runnable retry;

    SportsServerLoad(ExecutorService worker, Scheduler ui, LegacyFunctions.LongSupplier cooldown) {
        this.worker = worker;
        this.ui = ui;
        this.cooldown = cooldown;
    }

    void start(Callable<T> loader,
               LegacyFunctions.Predicate<T> ready,
               LegacyFunctions.Consumer<T> opened,
               LegacyFunctions.Consumer<Exception> waiting) {
        cancel();
        attempt(generation, 0, loader, ready, opened, waiting);
    }

    void cancel() {
        generation++;
        if (retry != null) ui.remove(retry);
        retry = null;
        if (pending != null) pending.cancel(true);
        pending = null;
    }

    private void attempt(final int ticket,
                         final int failures,
                         final Callable<T> loader,
                         final LegacyFunctions.Predicate<T> ready,
                         final LegacyFunctions.Consumer<T> opened,
                         final LegacyFunctions.Consumer<Exception> waiting) {
        if (ticket != generation) return;
        retry = null;
        pending = worker.submit(() -> {
            if (ticket != generation || Thread.currentThread().isInterrupted()) {
                return;
            }
            Exception failure = null;
            try {
                T result = loader.call();
                if (ready.test(result)) {
                    ui.post(() -> {
                        if (ticket != generation) return;
                        // Bumping before opened runs turns any retry or waiting callback still
                        // queued for this ticket into a no-op.
                        generation++;
                        pending = null;
                        opened.accept(result);
                    }, 0);
                    return;
                }
            } catch (Exception exception) {
                failure = exception;
            }
            if (ticket != generation || Thread.currentThread().isInterrupted()) {
                return;
            }
            // Null when the loader returned a result that ready rejected rather than throwing.
            final Exception unavailable = failure;
            ui.post(() -> {
                if (ticket != generation) return;
                pending = null;
                waiting.accept(unavailable);
                // Rechecked because waiting may itself call cancel or start, and a retry must not
                // be scheduled for a superseded ticket.
                if (ticket != generation) return;
                // Delays run 2, 4, 8, then 15 seconds. Failures is capped at 3, so the fourth and
                // later retries all wait 15 seconds unless cooldown returns more.
                long delay = failures == 0 ? 2_000 : failures == 1 ? 4_000
                        : failures == 2 ? 8_000 : 15_000;
                retry = () -> attempt(ticket, Math.min(failures + 1, 3),
                        loader, ready, opened, waiting);
                ui.post(retry, Math.max(delay, cooldown.getAsLong()));
            }, 0);
        });
    }
}
