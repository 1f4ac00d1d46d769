/*
 * Stand-in for the host IPTV app's server-list (SLB) request model (ac.k2). h asks for the servers of the given
 * families and answers on the main thread: each family's server for a user with a token, a failure without one;
 * k releases the observer, so a late answer is dropped.
 */
package ac;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import qb.s0;

public class k2 {
    private s0 observer;

    public k2(s0 observer) {
        this.observer = observer;
    }

    public void h(String type, String token, String[] families, String hasPay, String identity, boolean cached) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (observer == null) return;
            if (token == null || token.isEmpty()) {
                observer.T0("no session token");
                return;
            }
            ArrayList<String> servers = new ArrayList<>();
            for (String family : families) servers.add(type + "/" + family + "/" + identity);
            observer.Y2(servers);
        });
    }

    public void k() {
        observer = null;
    }
}
