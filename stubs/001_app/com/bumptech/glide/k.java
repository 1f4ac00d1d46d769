/*
 * Stand-in for the host IPTV app's shrunk name of Glide's RequestBuilder (the name is chosen here; its callers reach
 * it only through the request that l.m and xa.b0.h return): E0(image) is into(image) of the real Glide.
 */
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class k {
    private final RequestBuilder<Drawable> request;

    k(RequestBuilder<Drawable> request) {
        this.request = request;
    }

    public void E0(ImageView image) {
        request.into(image);
    }
}
