/*
 * Stand-in for the host IPTV app's image helper (minified xa.b0; not in the tree, can't be had): h(manager, url,
 * ...) starts the request for an image URL. LastChannelKey passes the host's options (false, 2, null), which only the
 * host's own image settings read; here the request is the plain one of the real Glide.
 */
package xa;

import com.bumptech.glide.k;
import com.bumptech.glide.l;

public final class b0 {
    private b0() {}

    static k h(l manager, String url, boolean circle, int style, Object listener) {
        return manager.m(url);
    }
}
