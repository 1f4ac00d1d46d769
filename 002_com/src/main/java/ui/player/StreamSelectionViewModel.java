/*
 * Player user-activity state: touchState starts TRUE, key presses stamp lastTouchTime, and clear
 * does nothing.
 */
package ui.player;

import androidx.lifecycle.MutableLiveData;

import com.fenletra.common.base.BaseViewModel;

import kotlinx.coroutines.Job;

public final class StreamSelectionViewModel extends BaseViewModel {
    public final MutableLiveData<Boolean> touchState = new MutableLiveData<>(Boolean.TRUE);
    public Job job;
    public long lastTouchTime;

    @Override
    public final void clear() {
    }
}
