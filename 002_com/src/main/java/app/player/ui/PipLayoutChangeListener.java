/*
 * Waits, after picture-in-picture ends, for the player view to return to full screen width, then
 * detaches the activity's layout listener and restores the player controls.
 */
package app.player.ui;

import android.view.View;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.utils.DimesUtils;
import com.fenletra.common.utils.LogUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PipLayoutChangeListener implements View.OnLayoutChangeListener {
    public final PlayerActivity activity;

    public PipLayoutChangeListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        PlayerActivity this$0 = activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // With a screen width of 1080 px, a player laid out at 720 px is still mid-transition and
        // is skipped. At 1080 px the listener is removed, the activity field is cleared and the
        // controls are restored. Each branch writes a debug log line.
        if (this$0.getBinding().videoPlayer.getWidth() == DimesUtils.INSTANCE.getScreenWidth(this$0)) {
            this$0.getBinding().videoPlayer.removeOnLayoutChangeListener(activity.videoLayoutListener);
            activity.videoLayoutListener = null;
            activity.updatePipControls(true);
            LogUtils.INSTANCE.d("onPictureInPictureModeChanged：onLayoutChange 样式已恢复正常");
        } else {
            LogUtils.INSTANCE.d("onPictureInPictureModeChanged：onLayoutChange 样式还没恢复正常不做处理");
        }
    }
}
