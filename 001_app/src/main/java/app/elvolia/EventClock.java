/*
 * Builds the short live-clock label for a sports event. It prefers a clock supplied with the
 * event, then basketball period codes, then a football minute computed from the current half's
 * start time; every other case gets an empty label.
 */
package app.elvolia;

final class EventClock {
    private EventClock() {
    }

    static String label(SportsEvent event, long nowMilliseconds) {
        if (!"live".equals(event.status)) {
            return "";
        }
        if (!event.liveClock.isEmpty()) {
            return event.liveClock;
        }
        if ("basketball".equals(event.sport)) {
            // Period codes map directly: 202 gives Q2 and 213 gives OT3.
            if (event.statusCode >= 201 && event.statusCode <= 204) {
                return "Q" + (event.statusCode - 200);
            }
            if (event.statusCode >= 211 && event.statusCode <= 214) {
                return "OT" + (event.statusCode - 210);
            }
        }
        if (!"football".equals(event.sport)) {
            return "";
        }
        // Only 101 (timed from the first-half start) and 103 (timed from the second-half start)
        // get a computed minute.
        boolean second = event.statusCode == 103;
        if (event.statusCode != 101 && !second) {
            return "";
        }
        long start = second
                ? event.footballSecondStart : event.footballFirstStart;
        // A missing start, a start still in the future, or one more than 90 minutes old shows
        // nothing.
        if (start <= 0 || nowMilliseconds < start
                || nowMilliseconds - start > 90L * 60L * 1000L) {
            return "";
        }
        // Minutes count from 1. For example, 47 minutes into the second half gives minute 48 and
        // displayed 93, shown as 90+3 followed by a prime mark.
        long minute = (nowMilliseconds - start) / 60000L + 1;
        long regulation = second ? 90 : 45;
        long displayed = (second ? 45 : 0) + minute;
        return (displayed > regulation
                ? regulation + "+" + (displayed - regulation)
                : Long.toString(displayed)) + "\u2032";
    }
}
