/*
 * Stand-in for the host IPTV app's device settings (fa.d); h() names the server family the device plays from.
 */
package fa;

public class d {
    public static final d a = new d();

    public String h() { return "live"; }
}
