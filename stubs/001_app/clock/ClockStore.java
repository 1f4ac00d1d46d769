/* Stand-in for the host IPTV app's clock store (not in the tree, can't be had): base time, server real time and the clock offset. */
package clock;

public final class ClockStore {
    public static final ClockStore INSTANCE = new ClockStore();
    private String baseTime = "0";
    private String realTime = "0";
    private long clockOffset;

    public String getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(String baseTime) {
        this.baseTime = baseTime;
    }

    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }

    public long getClockOffset() {
        return clockOffset;
    }

    public void setClockOffset(long clockOffset) {
        this.clockOffset = clockOffset;
    }
}
