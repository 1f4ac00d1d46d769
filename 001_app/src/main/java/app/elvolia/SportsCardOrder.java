/*
 * Filters a list of events by status, sorts them by start time and then by server, and regroups
 * them so events sharing a display group key sit together. The list is rewritten in place, and
 * groups appear in the order of their earliest event.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SportsCardOrder {
    private SportsCardOrder() {}

    public static void orderEvents(List<SportsEvent> events, Set<String> ignoredKeys,
                                   String status) {
        if (events == null) return;
        // Iterator.remove drops null entries and non-matching events from the caller's own list.
        Iterator<SportsEvent> filtered = events.iterator();
        while (filtered.hasNext()) {
            SportsEvent event = filtered.next();
            if (event == null || !matchesFilter(event.status, status)) filtered.remove();
        }
        Collections.sort(events, new Comparator<SportsEvent>() {
            @Override public int compare(SportsEvent a, SportsEvent b) {
                // Start times are compared lexicographically as strings, and a null time counts as
                // empty and sorts first.
                String left = a.startTime == null ? "" : a.startTime;
                String right = b.startTime == null ? "" : b.startTime;
                int time = left.compareTo(right);
                if (time != 0) return time;
                // On equal times, unknown labels (0) come before Servidor 1, 2 and 3.
                return serverOrder(a.serverLabel) - serverOrder(b.serverLabel);
            }
        });
        // The LinkedHashMap keeps groups in the order their first event appears, and each group
        // stays time-sorted. For example, A@10:00, B@11:00, A@12:00 becomes A, A, B.
        Map<String, List<SportsEvent>> groups = new LinkedHashMap<>();
        for (SportsEvent event : events) {
            String key = TournamentIdentity.displayGroupKey(event);
            List<SportsEvent> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(event);
        }
        events.clear();
        for (List<SportsEvent> group : groups.values()) events.addAll(group);
    }

    private static int serverOrder(String label) {
        if (SportsEventSources.SERVER_1.equals(label)) return 1;
        if (SportsEventSources.SERVER_2.equals(label)) return 2;
        if (SportsEventSources.SERVER_3.equals(label)) return 3;
        return 0;
    }

    private static boolean matchesFilter(String status, String filter) {
        // "all" keeps everything, "active" keeps every status except "finished", and any other
        // filter needs an exact match.
        return "all".equals(filter)
                || ("active".equals(filter) ? !"finished".equals(status)
                : filter.equals(status));
    }
}
