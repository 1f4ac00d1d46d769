/*
 * Forwards two activity events to the PlayerActivity's view model: swipe-to-refresh gestures and
 * player state changes.
 */
package app.player.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenletra.app.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

public final class PlayerActivityListener implements SwipeRefreshLayout.OnRefreshListener, GSYStateUiListener {
    public final PlayerActivity activity;
    public PlayerActivityListener(PlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPlayStateChanged(final int state) {
        PlayerActivity this$0 = activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The state code is passed through unchanged; the view model decides what it means.
        this$0.getViewModel().updatePlayState(state);
    }
    @Override
    public void onRefresh() {
        PlayerActivity this$0 = activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Along with the refresh, the view model receives whether the player is in a playing state
        // at that moment.
        this$0.getViewModel().onRefresh(this$0.getBinding().videoPlayer.isInPlayingState());
    }
}
