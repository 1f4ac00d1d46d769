/*
 * Loads remote images into views through GlideApp: as they are, or cropped to a circle (team logos).
 */
package com.fenletra.common.utils.image;

import android.content.Context;
import android.widget.ImageView;

public final class GlideEngine {
    private GlideEngine() {
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        GlideApp.with(context).load(url).into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, String url) {
        GlideApp.with(context).load(url).circleCrop().into(imageView);
    }
}
