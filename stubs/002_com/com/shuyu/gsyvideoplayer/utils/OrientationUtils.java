/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (not served by Maven Central): it follows the device's orientation
 * sensor for the player until releaseListener; the activities turn the player themselves on configuration changes.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private OrientationEventListener listener;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        listener.enable();
    }

    public void releaseListener() {
        if (listener != null) listener.disable();
        listener = null;
    }
}
