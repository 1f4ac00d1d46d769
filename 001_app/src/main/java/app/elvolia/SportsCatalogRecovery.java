/*
 * Joins the sports servers into the one list the panel shows, and finds the servers of a match on
 * every server that knows it. merge folds the supplementary catalog (Servidor 2) and the Servidor 3
 * feeds (LTScores, and Astra for football) into the primary list (Servidor 1) through
 * SportsEventMerger. When the primary list is missing, the last list the background refresh
 * published for the sport stands in for it; with none, the Servidor 1 list kept in memory or on disk.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class SportsCatalogRecovery {
    private static final Map<String, List<SportsEvent>> PUBLISHED = new HashMap<>();

    private SportsCatalogRecovery() {}

    static List<SportsEvent> merge(List<SportsEvent> primary, List<SportsEvent> supplementary, String sport) {
        if (primary == null) {
            synchronized (PUBLISHED) {
                List<SportsEvent> published = PUBLISHED.get(sport);
                if (published == null) published = RbClient.cachedOrDiskEvents("live".equals(sport) ? "all" : sport, "");
                primary = new ArrayList<>();
                for (SportsEvent event : published) primary.add(event.snapshot());
            }
        }
        List<SportsEvent> others = supplementary == null ? new ArrayList<>() : new ArrayList<>(supplementary);
        others.addAll(LtscoresSportsEvents.cachedEvents("live".equals(sport) ? "all" : sport));
        if ("live".equals(sport) || "football".equals(sport)) others.addAll(AstraSportsEvents.cachedEvents());
        return SportsEventMerger.merge(primary, others, sport);
    }

    /** Looks the event's servers up on Servidor 1, 2 and 3, as far as the event is known there. */
    static SportsEvent resolveServerStreams(SportsEvent event) throws Exception {
        SportsEvent result = event.snapshot();
        Exception failure = null;
        if (result.id.startsWith("rb:") || !result.server1EventId.isEmpty()) {
            try {
                RbClient.listStreams(result);
            } catch (Exception e) {
                failure = e;
            }
        }
        SportsEventMerger.attachSupplementaryPlayback(result, WiwySportCatalog.cachedEvents());
        if (result.id.startsWith("ws:") || !result.server2EventId.isEmpty() || !result.wiwyLinksPath.isEmpty()) {
            try {
                WiwySportCatalog.listStreams(result);
            } catch (Exception e) {
                failure = e;
            }
        }
        String ltId = result.id.startsWith("lt:") ? result.id
                : result.server3EventId.isEmpty() ? "" : "lt:" + result.server3EventId;
        for (String token : LtscoresSportsEvents.channelTokens(ltId)) {
            try {
                JSONObject link = LtscoresSportsEvents.resolveTvLink(token);
                SportsEvent.Source source = new SportsEvent.Source(
                        link.optString("name", link.optString("quality", token)),
                        link.optString("url", link.optString("link", "")));
                source.serverLabels.add(SportsEventSources.SERVER_3);
                if (!link.optString("userAgent").isEmpty()) source.headers.put("User-Agent", link.optString("userAgent"));
                if (!link.optString("referer").isEmpty()) source.headers.put("Referer", link.optString("referer"));
                if (!source.url.isEmpty()) result.sources.add(source);
            } catch (Exception e) {
                failure = e;
            }
        }
        if (result.sources.isEmpty() && failure != null) throw failure;
        return result;
    }

    /** Keeps the background refresh's latest Servidor 1 list of a sport for merge. */
    static void publishBackgroundSport(String sport, List<SportsEvent> events) {
        if (events == null) return;
        synchronized (PUBLISHED) {
            PUBLISHED.put(sport, new ArrayList<>(events));
        }
    }
}
