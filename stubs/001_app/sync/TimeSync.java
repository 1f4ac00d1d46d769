/* Stand-in for the host IPTV app's time sync (not in the tree, can't be had): the server time last handed to it and when, on the uptime clock. */
package sync;

import android.os.SystemClock;

public final class TimeSync {
    public static final Companion Companion = new Companion();
    private static final TimeSync INSTANCE = new TimeSync();
    private long serverTime;
    private long syncedAt;

    public static final class Companion {
        public TimeSync get() {
            return INSTANCE;
        }
    }

    public void update(long serverTime) {
        this.serverTime = serverTime;
        this.syncedAt = SystemClock.elapsedRealtime();
    }

    public long now() {
        return serverTime + SystemClock.elapsedRealtime() - syncedAt;
    }
}
