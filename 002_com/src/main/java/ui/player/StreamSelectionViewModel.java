/*
 * Player user-activity state: touchState starts TRUE, key presses stamp lastTouchTime, and clear
 * does nothing.
 */
package ui.player;

import androidx.lifecycle.b0_2;

import com.fenletra.common.base.BaseViewModel;

import dc.a0_2;

public final class StreamSelectionViewModel extends BaseViewModel {
    public final b0_2 touchState = new b0_2(Boolean.TRUE);
    public a0_2 job;
    public long lastTouchTime;

    @Override
    public final void clear() {
    }
}
