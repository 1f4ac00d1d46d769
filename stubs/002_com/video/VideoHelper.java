/*
 * Stand-in for GSYVideoPlayer's video manager (GSYVideoManager, here under the name its callers use; not served by
 * Maven Central): back leaves the current player's fullscreen, release releases the current player.
 */
package video;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class VideoHelper {
    private VideoHelper() {
    }

    public static boolean handleBackPress(Context context) {
        StandardGSYVideoPlayer player = StandardGSYVideoPlayer.current;
        if (player == null || !player.isIfCurrentIsFullscreen()) return false;
        player.onBackFullscreen();
        return true;
    }

    public static void release() {
        if (StandardGSYVideoPlayer.current != null) StandardGSYVideoPlayer.current.release();
    }
}
