/*
 * Stand-in for the host IPTV app's signed-in user holder (cc.m0); v() gives the user whose pay flag and identity
 * PlaybackRecovery sends with its server-list request.
 */
package cc;

public class m0 {
    public static final m0 a = new m0();

    public static final class User {
        public String getHasPay() { return "0"; }

        public String getUserIdentity() { return "guest"; }
    }

    private final User user = new User();

    public User v() { return user; }
}
