/*
 * Stand-in for the host IPTV app's observer of its server-list (SLB) request (qb.s0): Y2 gets the servers, T0 a
 * failure. PlaybackRecovery wraps the activity's own observer (r5) in a proxy of this type.
 */
package qb;

import java.util.List;

public interface s0 {
    void Y2(List<String> servers);

    void T0(String error);
}
