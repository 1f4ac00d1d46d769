/*
 * Loads the fixed sport list one request at a time. Each step runs through the scheduler, the load
 * runs on the worker executor, and the result comes back through the scheduler to the listener.
 * The next sport is then posted after a 1.25 s gap. A generation counter makes callbacks from a
 * stopped or restarted run do nothing. While the source is unavailable or the provider is in
 * cooldown, the step is re-posted instead of loading.
 */
package app.elvolia;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

final class SportsCatalogWarmup {
    interface Scheduler { void post(Runnable work, long delayMs); }
    interface Loader { List<SportsEvent> load(String sport) throws Exception; }
    interface Listener {
        void loaded(String sport, List<SportsEvent> events);
        void failed(String sport, Exception error);
    }

    private static final long MIN_REQUEST_GAP_MS = 1_250L;
    /**
     * The request order of the warmup; the background refresh also sweeps this same list.
     */
    static final List<String> SPORTS = Collections.unmodifiableList(Arrays.asList("live",
            "football", "basketball", "american_football", "baseball", "fighting",
            "tennis", "motor_sport", "other", "rugby", "aussie_rules", "cricket", "hockey",
            "badminton", "volleyball", "cycling", "handball"));

    private final Executor worker;
    private final Scheduler scheduler;
    private final Loader loader;
    private final Listener listener;
    private final LegacyFunctions.BooleanSupplier available;
    private final LegacyFunctions.LongSupplier cooldown;
    /**
     * The head is the sport currently in flight. It is removed only after its result is handled,
     * so a failure during a cooldown retries the same sport.
     */
    private final ArrayDeque<String> pending = new ArrayDeque<>();
    private volatile boolean running;
    /**
     * Incremented by every start and stop. Queued callbacks capture the value current when they
     * were posted and stop once it differs.
     */
    private volatile int generation;

    SportsCatalogWarmup(Executor worker, Scheduler scheduler, Loader loader,
                        Listener listener, LegacyFunctions.BooleanSupplier available,
                        LegacyFunctions.LongSupplier cooldown) {
        this.worker = worker;
        this.scheduler = scheduler;
        this.loader = loader;
        this.listener = listener;
        this.available = available;
        this.cooldown = cooldown;
    }

    void start() {
        if (running) return;
        running = true;
        pending.clear();
        pending.addAll(SPORTS);
        int current = ++generation;
        scheduler.post(() -> next(current), 0L);
    }

    void stop() {
        running = false;
        ++generation;
        pending.clear();
    }

    private boolean current(int value) { return running && generation == value; }

    private void next(int value) {
        if (!current(value)) return;
        if (pending.isEmpty()) {
            // Queue drained: clearing running lets a later start begin a fresh pass.
            running = false;
            return;
        }
        long retryDelay = cooldown.getAsLong();
        if (!available.getAsBoolean() || retryDelay > 0L) {
            // Re-polls after at least 500 ms. A 3000 ms cooldown waits 3000 ms, while an
            // unavailable source with no cooldown waits 500 ms.
            scheduler.post(() -> next(value), Math.max(500L, retryDelay));
            return;
        }
        // Peeked, not polled, so the sport stays queued until its result is handled.
        String sport = pending.peekFirst();
        worker.execute(() -> {
            if (!current(value)) return;
            List<SportsEvent> events = null;
            Exception error = null;
            try { events = loader.load(sport); } catch (Exception e) { error = e; }
            Exception failure = error;
            List<SportsEvent> loaded = events;
            // The result is posted back through the scheduler, so queue changes and listener calls
            // happen there rather than on the worker.
            scheduler.post(() -> {
                if (!current(value)) return;
                long backoff = cooldown.getAsLong();
                // A failure during a provider cooldown retries the same sport later
                if (failure != null && backoff > 0L) {
                    scheduler.post(() -> next(value), backoff);
                    return;
                }
                pending.removeFirst();
                if (failure == null) listener.loaded(sport, loaded);
                else listener.failed(sport, failure);
                scheduler.post(() -> next(value), MIN_REQUEST_GAP_MS);
            }, 0L);
        });
    }
}
