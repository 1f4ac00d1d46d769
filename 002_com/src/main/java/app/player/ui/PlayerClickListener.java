/*
 * One click listener class serves several buttons on the player screen and picks its action from
 * the index given at construction. The actions cover picture-in-picture, going back,
 * loading-wrapped work, stream reload, player-area clicks, orientation toggling and a data
 * request. Every branch acts only through the PlayerActivity it holds.
 */
package app.player.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Rational;
import android.view.View;

import com.fenletra.app.ui.player.PlayerActivity;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import app.player.callbacks.PlayerLambda;
import kotlin.jvm.internal.Intrinsics;
import pip.PipHelper;

public final class PlayerClickListener implements View.OnClickListener {
    // Selects which of the player screen's click actions this listener performs
    public final int index;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity playerActivity, int index) {
        this.index = index;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity activity = this.activity;
        switch (this.index) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Picture-in-picture is attempted only while playing, on API 26 or later, and when
                // not already in that mode; otherwise the click does nothing.
                if (activity.getBinding().videoPlayer.isInPlayingState() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !activity.isInPictureInPictureMode() &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        PipHelper.prepare();
                        PipHelper.enterPip(activity,
                                PipHelper.newParamsBuilder()
                                        .setAspectRatio(new Rational(16, 9))
                                        .build());
                        // The flag is set only after enterPip returns, so a thrown exception
                        // leaves it unchanged; the exception is printed and the click is otherwise
                        // ignored.
                        activity.isEnteredPipMode = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
            case 2:
                if (this.index == 1) {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                } else {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                }
                // Indexes 1 and 2 behave the same: both delegate to the activity's back handling.
                activity.handleBackPress();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.runWithLoading(new PlayerEventListener(activity, 7));
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showPlayerMode();
                // Switches the screen to player mode before asking the view model to reload the
                // stream.
                activity.getViewModel().onReloadStream();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The click is run through runWithLoading with the view only when the player
                // reports state 5 while in portrait; any other state or orientation hands the
                // click straight to the player.
                if (activity.getBinding().videoPlayer.getCurrentState() == 5 &&
                        activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.runWithLoading(new PlayerLambda(activity, 9, view));
                } else {
                    activity.getBinding().videoPlayer.onClick(view);
                }
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Toggles orientation: portrait requests landscape, while anything else restores
                // the default show type and requests portrait.
                if (activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Index 7 and any other unlisted value end up here and request fresh data.
                activity.getViewModel().onRequestData();
                return;
        }
    }
}
