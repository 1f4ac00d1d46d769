/*
 * Stand-in for the host IPTV app's shrunk name of Glide's RequestManager (com.bumptech.glide.l), handing on to the
 * real one: e(view) clears the view's request, m(model) starts a request for the model.
 */
package com.bumptech.glide;

import android.view.View;

public final class l {
    final RequestManager manager;

    l(RequestManager manager) {
        this.manager = manager;
    }

    public void e(View view) {
        manager.clear(view);
    }

    public k m(Object model) {
        return new k(manager.load(model));
    }
}
