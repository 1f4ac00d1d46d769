/*
 * The phone player's LiveData observers and its play action, one class picked by kind: 0 the
 * match's load states, 1 a refreshed detail, 2 the chosen stream, 3 the player's stream state, 4
 * the web tabs' urls, 5 PiP on or off, 6 the PiP bar's text, 7 (through runWithLoading) switch to
 * player mode and play the first stream.
 */
package app.player.ui;

import android.view.View;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.manager.PPManager;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.model.state.MatchDetailState;
import com.fenletra.common.model.state.PlayerStreamState;
import com.fenletra.common.model.state.StreamState;
import com.fenletra.common.proto.common.PBMatchStatus;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import databinding.ActivityPlayerBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlayerEventListener implements Function1<Object, Unit> {
    public final PlayerActivity activity;
    public final int kind;

    public PlayerEventListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object obj) {
        ActivityPlayerBinding binding = activity.getBinding();
        switch (kind) {
            case 0: {
                BaseState state = (BaseState) obj;
                // Loading shows the spinner; a failure shows the network text and a retry that
                // asks the data again (PlayerClickListener's default branch).
                if (state.isLoading()) {
                    binding.clLoadStatus.setVisibility(View.VISIBLE);
                    binding.pbLoading.setVisibility(View.VISIBLE);
                    binding.tvNetworkStatus.setVisibility(View.GONE);
                    binding.tvRetry.setVisibility(View.GONE);
                    return Unit.INSTANCE;
                }
                binding.swipeRefresh.setRefreshing(false);
                if (state.isFail()) {
                    binding.pbLoading.setVisibility(View.GONE);
                    binding.clLoadStatus.setVisibility(View.VISIBLE);
                    binding.tvNetworkStatus.setVisibility(View.VISIBLE);
                    binding.tvRetry.setVisibility(View.VISIBLE);
                    binding.tvRetry.setOnClickListener(new PlayerClickListener(activity, 7));
                } else if (state.getData() != null) {
                    binding.clLoadStatus.setVisibility(View.GONE);
                    showDetail((MatchDetailState) state.getData());
                }
                return Unit.INSTANCE;
            }
            case 1:
                binding.swipeRefresh.setRefreshing(false);
                showDetail((MatchDetailState) obj);
                return Unit.INSTANCE;
            case 2:
                activity.mStreamAdapter.selectedStream = (StreamState) obj;
                activity.mStreamAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            case 3: {
                PlayerStreamState state = (PlayerStreamState) obj;
                LogUtils.INSTANCE.d("PlayerActivity updatePlayer " + state);
                // Tried in order: a stream to offer, a URL to play, a hint, then loading.
                if (state.getInitStatus()) {
                    binding.ivPlay.setVisibility(View.VISIBLE);
                    binding.tvVideo.setVisibility(View.VISIBLE);
                    binding.tvStatus.setVisibility(View.GONE);
                } else if (state.getPlayUrl().length() > 0) {
                    // A stream is active once the play button is gone (onConfigurationChanged reads it).
                    binding.ivPlay.setVisibility(View.GONE);
                    binding.videoPlayer.setVisibility(View.VISIBLE);
                    binding.tvStatus.setVisibility(View.GONE);
                    binding.pbVideoLoading.setVisibility(View.GONE);
                    binding.videoPlayer.getCurrentPlayer().release();
                    binding.videoPlayer.getCurrentPlayer().setUp(state.getPlayUrl(), false, null,
                            state.getHeaders() == null ? Collections.<String, String>emptyMap() : state.getHeaders(), "");
                    binding.videoPlayer.getCurrentPlayer().startPlayLogic();
                    // PPManager counts the source URL, not the play URL.
                    PPManager.Companion.getInstance().updateStream(state.getSourceUrl());
                } else if (state.getHint().length() > 0) {
                    binding.videoPlayer.setVisibility(View.GONE);
                    binding.pbVideoLoading.setVisibility(View.GONE);
                    binding.tvStatus.setVisibility(View.VISIBLE);
                    binding.tvStatus.setText(state.getHint());
                    binding.videoPlayer.getCurrentPlayer().onVideoPause();
                } else if (state.getLoading()) {
                    binding.videoPlayer.setVisibility(View.GONE);
                    binding.tvStatus.setVisibility(View.GONE);
                    binding.pbVideoLoading.setVisibility(View.VISIBLE);
                    binding.videoPlayer.getCurrentPlayer().onVideoPause();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                List urls = (List) obj;
                // Each tab page takes its url in order and shows it if its page is already made.
                for (int i = 0; i < urls.size() && i < activity.tabPages.size(); i++) {
                    activity.tabPages.get(i).url = (String) urls.get(i);
                    activity.tabPages.get(i).load();
                }
                int visibility = urls.isEmpty() ? View.GONE : View.VISIBLE;
                binding.tabLayout.setVisibility(visibility);
                binding.viewPager.setVisibility(visibility);
                return Unit.INSTANCE;
            }
            case 5:
                activity.updatePipControls(!activity.isInPictureInPictureMode());
                return Unit.INSTANCE;
            case 6:
                binding.tvPip.setText((String) obj);
                return Unit.INSTANCE;
            default:
                activity.showPlayerMode();
                activity.getViewModel().onPlayFirst();
                return Unit.INSTANCE;
        }
    }

    private void showDetail(MatchDetailState detail) {
        ActivityPlayerBinding binding = activity.getBinding();
        binding.tvHomeName.setText(detail.getHomeName());
        binding.tvAwayName.setText(detail.getAwayName());
        binding.tvTitle.setText(detail.getLeague());
        binding.tvDate.setText(new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date(detail.getStart() * 1000)));
        // The score once the match has begun; the minute, its mark pulsing, while it is live
        binding.tvStageScore.setVisibility(detail.getStatus() > PBMatchStatus.MS_COMING_VALUE ? View.VISIBLE : View.GONE);
        binding.tvStageScore.setText(detail.getHomeScore() + " - " + detail.getAwayScore());
        boolean live = detail.getStatus() == PBMatchStatus.MS_LIVE_VALUE;
        binding.tvLiveTime.setVisibility(live ? View.VISIBLE : View.GONE);
        binding.tvLiveTime.setText(detail.getLiveTime());
        binding.ivMinute.setVisibility(live ? View.VISIBLE : View.GONE);
        if (live) activity.getPulseAnimator().start();
        else activity.getPulseAnimator().cancel();
        List<HomeMatchState.Contender> contenders = detail.getContenders();
        if (contenders.size() >= 2) {
            // the contenders' names where the detail names no sides
            if (detail.getHomeName().isEmpty()) {
                binding.tvHomeName.setText(contenders.get(0).getName());
                binding.tvAwayName.setText(contenders.get(1).getName());
            }
            PBSportType sportType = activity.getViewModel().getMSportType();
            PlayerActivity.loadLogo(sportType, binding.ivHomeFirstLogo, String.valueOf(contenders.get(0).getLogo()));
            PlayerActivity.loadLogo(sportType, binding.ivAwayFirstLogo, String.valueOf(contenders.get(1).getLogo()));
        }
    }
}
