/* Stand-in for the host IPTV app's session state (not in the tree, can't be had): the server's real time from the last portal reply. */
package session;

public final class SessionState {
    public static final SessionState INSTANCE = new SessionState();
    private long realTime;

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }
}
