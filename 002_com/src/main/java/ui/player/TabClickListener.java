/*
 * Click handler shared by several player-screen views, where the mode fixed at construction picks
 * the action. Mode 0 runs the activity's back handling, mode 1 toggles playback, and any other
 * mode asks the view model to request data again. The failure screen's retry text is wired with
 * mode 2. The activity reference is null-checked before each use.
 */
package ui.player;

import android.view.View;

import com.fenletra.tv.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;


public final class TabClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayerActivity activity;

    public TabClickListener(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.handleBack();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // In state 2 the player is paused directly and playedBeforePause is cleared; no
                // interstitial is shown on this path.
                if (playerActivity.getBinding().videoPlayer.getCurrentState() == 2) {
                    playerActivity.getBinding().videoPlayer.onVideoPause();
                    playerActivity.playedBeforePause = false;
                } else if (playerActivity.getBinding().videoPlayer.getCurrentState() == 5) {
                    // State 5 shows an interstitial whose callback (PlayerStateHandler mode 7)
                    // sets playedBeforePause and resumes unless the activity is paused. Every
                    // other state gets a callback in mode 8, which asks the view model to play
                    // first.
                    playerActivity.showInterstitial(new PlayerStateHandler(playerActivity, 7));
                } else {
                    playerActivity.showInterstitial(new PlayerStateHandler(playerActivity, 8));
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.getViewModel().onRequestData();
                return;
            }
        }
    }
}
