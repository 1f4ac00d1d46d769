/*
 * Posted work of the phone player. Kind 1 (leaving PiP on HUAWEI, 50 ms late): watches the video's
 * layout with a PipLayoutChangeListener, which restores the PiP controls once the video is back
 * at full width.
 */
package actions;

import app.player.ui.PipLayoutChangeListener;

import com.fenletra.app.ui.player.PlayerActivity;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public DelayedAction(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.videoLayoutListener = new PipLayoutChangeListener(activity);
        activity.getBinding().videoPlayer.addOnLayoutChangeListener(activity.videoLayoutListener);
    }
}
