/*
 * Stand-in for the host IPTV app's shrunk name of Glide (com.bumptech.glide.c), which LastChannelKey reaches by
 * reflection: u(context) is Glide.with(context), handed on to the real Glide (Maven Central).
 */
package com.bumptech.glide;

import android.content.Context;

public final class c {
    private c() {}

    public static l u(Context context) {
        return new l(Glide.with(context));
    }
}
