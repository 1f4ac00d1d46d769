/* Stand-in for the host IPTV app's clock info (not in the tree, can't be had): the offset in ms the portal asks the clock to take. */
package tools;

public final class ClockInfo {
    public static final ClockInfo INSTANCE = new ClockInfo();
    private String offset = "0";

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
