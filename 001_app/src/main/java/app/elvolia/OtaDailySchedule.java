/*
 * Decides when the next automatic update attempt is due, on a three-day cycle anchored at 02:00 in
 * the given time zone; a last attempt of 0 means none yet and is always due.
 */
package app.elvolia;

import java.util.Calendar;
import java.util.TimeZone;

final class OtaDailySchedule {
    private OtaDailySchedule() { }

    /**
     * Returns 02:00:00.000 on the date dayOffset days from now's date in tz.
     */
    private static long boundary(long now, int dayOffset, TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static boolean isDue(long now, long lastAttemptMillis, TimeZone tz) {
        return lastAttemptMillis == 0 || now >= nextAttempt(lastAttemptMillis, tz);
    }

    // 02:00 three days after the latest 02:00 at or before the last attempt
    private static long nextAttempt(long lastAttemptMillis, TimeZone tz) {
        // Example: a last attempt at 01:30 comes before that day's 02:00, so the anchor is the
        // previous day and the next attempt is two days later at 02:00; a last attempt at 03:00
        // gives three days later.
        long todayTwo = boundary(lastAttemptMillis, 0, tz);
        long anchorTwo = todayTwo <= lastAttemptMillis ? todayTwo : boundary(lastAttemptMillis, -1, tz);
        return boundary(anchorTwo, 3, tz);
    }

    static long delayUntilNext(long now, long lastAttemptMillis, TimeZone tz) {
        if (lastAttemptMillis == 0) return 1;
        // Never below 1 ms, even when the attempt is overdue.
        return Math.max(1, nextAttempt(lastAttemptMillis, tz) - now);
    }
}
