/*
 * Stand-in for the host IPTV app's server list (cc.h0): the observer of the server-list request stores the answer
 * here; o() tells whether servers are known and n(state) whether the list is in that state (a.b: parsed).
 */
package cc;

import java.util.ArrayList;
import java.util.List;

public class h0 {
    public static final h0 a = new h0();

    public enum a {
        a, b;

        boolean parsed() { return this == b; }
    }

    private final ArrayList<String> servers = new ArrayList<>();

    public synchronized void set(List<String> fresh) {
        servers.clear();
        servers.addAll(fresh);
    }

    public synchronized boolean o() { return !servers.isEmpty(); }

    public synchronized boolean n(a state) { return state.parsed() && o(); }
}
