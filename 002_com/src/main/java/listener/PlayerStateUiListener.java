/*
 * The TV player's video state listener: the play button shows while the video is neither preparing nor playing,
 * and the video spinner while it prepares; the view model gets each state, as the phone's PlayerActivityListener hands it.
 */
package listener;

import android.view.View;

import com.fenletra.tv.ui.player.PlayerActivity;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

import databinding.PlayerBinding;

public final class PlayerStateUiListener implements GSYStateUiListener {
    public final int id;
    public final PlayerActivity activity;

    public PlayerStateUiListener(int id, PlayerActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onPlayStateChanged(int state) {
        PlayerBinding binding = activity.getBinding();
        binding.pbVideoLoading.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        binding.ivPlay.setVisibility(state == 1 || state == 2 ? View.GONE : View.VISIBLE);
        // The state code goes on to the view model too, which turns an error into the hint.
        activity.getViewModel().updatePlayState(state);
    }
}
