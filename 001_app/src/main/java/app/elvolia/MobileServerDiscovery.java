/*
 * Finds playable sources for a sports event by running two lookups in parallel and caching their
 * combined result per event id. load reuses or starts a Session. The primary task lists RB streams
 * and the secondary task lists Wiwy catalog streams, and each writes its result into the session.
 * load blocks only until either side has sources or both finish. The map lock guards session
 * creation, and each Session guards its own results.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class MobileServerDiscovery {
  /**
   * A finished session that found sources is reused for one minute after it started.
   */
  private static final long CACHE_MS = 60_000L;
  /**
   * At most four lookups run at once across all sessions; further tasks queue.
   */
  private static final ExecutorService NETWORK = Executors.newFixedThreadPool(4);
  private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();

  private MobileServerDiscovery() {
  }

  static SportsEvent load(SportsEvent input) throws Exception {
    Session session;
    synchronized (SESSIONS) {
      session = SESSIONS.get(input.id);
      // A session that is still running is always shared. A finished one is replaced when it found
      // nothing or is older than CACHE_MS, so an empty result is retried on the next load.
      // Example: a session with sources that started 61 seconds ago is rebuilt, while one that
      // started 30 seconds ago is returned as it is.
      if (session == null || (session.done()
          && (session.snapshot().sources.isEmpty()
              || System.currentTimeMillis() - session.started > CACHE_MS))) {
        session = new Session(input);
        SESSIONS.put(input.id, session);
        // Eviction follows insertion order, not last use, and cancels the evicted tasks with
        // interruption.
        while (SESSIONS.size() > 12) {
          String oldest = SESSIONS.keySet().iterator().next();
          SESSIONS.remove(oldest).cancel();
        }
        start(session);
      }
    }
    // The wait happens outside the map lock, so other events can load meanwhile.
    return session.awaitReady();
  }

  static Session current(String id) {
    synchronized (SESSIONS) {
      return SESSIONS.get(id);
    }
  }

  static String sourceKey(SportsEvent.Source source) {
    // RB sources are keyed by sport type, match id and stream id, e.g. sport 1, match 55, stream 9
    // gives rb:1:55:9. Other sources join name, url, token api and DRM api with newlines.
    return source.rbStreamId > 0L
        ? "rb:" + source.rbSportType + ":" + source.rbMatchId + ":" + source.rbStreamId
        : "ws:" + source.name + "\n" + source.url + "\n" + source.wiwyTokenApi + "\n"
            + source.drmApi;
  }

  private static void start(Session session) {
    final SportsEvent input = session.original;
    // Ids beginning with ws: have no primary lookup, so that side is marked done with an empty
    // list right away.
    if (input.id.startsWith("ws:")) {
      session.complete(true, Collections.emptyList(), null);
    } else {
      session.primaryTask = NETWORK.submit(() -> run(session, true, () -> {
        SportsEvent event = input.snapshot();
        RbClient.listStreams(event);
        return event.sources;
      }));
    }
    session.secondaryTask = NETWORK.submit(() -> run(session, false, () -> {
      SportsEvent event = input.snapshot();
      // Supplementary playback is attached only when the event has no links path. Cached catalog
      // events are tried first, and loadEvents is called only if that attach fails and the cache
      // is empty.
      if (event.wiwyLinksPath.isEmpty() && event.wiwyLinksPaths.isEmpty()) {
        List<SportsEvent> fixtures = WiwySportCatalog.cachedEvents();
        if (!SportsEventMerger.attachSupplementaryPlayback(event, fixtures) && fixtures.isEmpty()) {
          SportsEventMerger.attachSupplementaryPlayback(event, WiwySportCatalog.loadEvents());
        }
      }
      WiwySportCatalog.listStreams(event);
      return event.sources;
    }));
  }

  /**
   * Every outcome completes the session, with an empty list on failure, so awaitReady never waits
   * forever on a task that threw.
   */
  private static void run(Session session, boolean primary, Callable<List<SportsEvent.Source>> work) {
    try {
      session.complete(primary, work.call(), null);
    } catch (Exception e) {
      session.complete(primary, Collections.emptyList(), e);
    }
  }

  static final class Session {
    final SportsEvent original;
    final long started = System.currentTimeMillis();
    private Future<?> primaryTask;
    private Future<?> secondaryTask;
    private List<SportsEvent.Source> primary = Collections.emptyList();
    private List<SportsEvent.Source> secondary = Collections.emptyList();
    private boolean primaryDone;
    private boolean secondaryDone;
    private Exception primaryFailure;
    private Exception secondaryFailure;

    Session(SportsEvent event) {
      original = event.snapshot();
    }

    /**
     * Stores a copy of the result and wakes every thread waiting in awaitReady.
     */
    synchronized void complete(boolean isPrimary, List<SportsEvent.Source> result, Exception failure) {
      if (isPrimary) {
        primary = new ArrayList<>(result);
        primaryDone = true;
        primaryFailure = failure;
      } else {
        secondary = new ArrayList<>(result);
        secondaryDone = true;
        secondaryFailure = failure;
      }
      notifyAll();
    }

    synchronized boolean done() {
      return primaryDone && secondaryDone;
    }

    synchronized SportsEvent snapshot() {
      // Primary sources come before secondary ones in the merged list.
      SportsEvent event = original.snapshot();
      event.sources.clear();
      event.sources.addAll(primary);
      event.sources.addAll(secondary);
      return event.snapshot();
    }

    synchronized SportsEvent awaitReady() throws Exception {
      // Return as soon as either source family has sources; the other one can
      // still enrich the session later.
      while (primary.isEmpty() && secondary.isEmpty() && !done()) {
        wait();
      }
      // Failures surface only when both sides came back empty, and the primary failure wins when
      // both failed.
      if (primary.isEmpty() && secondary.isEmpty()) {
        if (primaryFailure != null) {
          throw primaryFailure;
        }
        if (secondaryFailure != null) {
          throw secondaryFailure;
        }
      }
      return snapshot();
    }

    /**
     * Interrupts running lookups and completes any unfinished side with an empty list; a task that
     * has not started yet will not run.
     */
    private synchronized void cancel() {
      if (primaryTask != null) {
        primaryTask.cancel(true);
      }
      if (secondaryTask != null) {
        secondaryTask.cancel(true);
      }
      if (!primaryDone) {
        complete(true, Collections.emptyList(), null);
      }
      if (!secondaryDone) {
        complete(false, Collections.emptyList(), null);
      }
    }
  }
}
