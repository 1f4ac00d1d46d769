/*
 * The TV player's focus listener: a focus move (the D-pad going through the controls and the stream list) counts
 * as user activity, like a key press.
 */
package select;

import android.view.View;
import android.view.ViewTreeObserver;

import com.fenletra.tv.ui.player.PlayerActivity;

import ui.player.StreamSelectionViewModel;

public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final PlayerActivity activity;
    public final int kind;

    public GlobalFocusListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        StreamSelectionViewModel userActivity = activity.getUserActivity();
        userActivity.lastTouchTime = System.currentTimeMillis();
        userActivity.touchState.setValue(Boolean.TRUE);
    }
}
