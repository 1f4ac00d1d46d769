/*
 * Key listener for the player screen that treats any key as user activity. It stamps lastTouchTime
 * with the current time, passes TRUE to the StreamSelectionViewModel's touchState, and shows the
 * controls.
 */
package ui.player;

import android.view.KeyEvent;
import android.view.View;

import com.fenletra.tv.ui.player.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final PlayerActivity activity;

    public PlayerKeyListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        StreamSelectionViewModel streamSelectionViewModel = playerActivity.getUserActivity();
        streamSelectionViewModel.getClass();
        streamSelectionViewModel.lastTouchTime = System.currentTimeMillis();
        streamSelectionViewModel.touchState.setValue(Boolean.TRUE);
        playerActivity.showControls();
        // Returning true marks every key as handled, so no key event goes on to the view's own
        // handling.
        return true;
    }
}
