/*
 * A single Function1 whose constructor mode picks which piece of player-screen state it applies
 * when invoked, so one class serves as several callbacks. Modes 0 to 6 take, in order, a
 * BaseState, the stream list, a StreamState, a PlayerStreamState, two Booleans and a String, and
 * update views on the activity's PlayerBinding. Modes 7 and 8 take a Boolean and are the
 * interstitial callbacks built by TabClickListener. Each branch casts obj to the type its mode
 * expects, so pairing a mode with another value type throws ClassCastException. Every branch
 * returns Unit.
 */
package ui.player;

import android.view.View;
import android.view.ViewGroup;

import com.fenletra.common.R;
import com.fenletra.common.manager.PPManager;
import com.fenletra.common.manager.ResManager;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.model.state.MatchDetailState;
import com.fenletra.common.model.state.PlayerStreamState;
import com.fenletra.common.model.state.StreamState;
import com.fenletra.common.utils.LogUtils;
import com.fenletra.tv.ui.player.PlayerActivity;

import app.home.select.SelectionAdapter;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import databinding.PlayerBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class PlayerStateHandler extends Lambda implements Function1 {
    public final PlayerActivity activity;
    public final int mode;

    public PlayerStateHandler(PlayerActivity playerActivity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Stays 0 (View.VISIBLE) unless mode 5 changes it to 8 (View.GONE).
        int visibility = View.VISIBLE;
        Unit unit = Unit.INSTANCE;
        final PlayerActivity playerActivity = this.activity;
        switch (this.mode) {
            case 0: {
                BaseState baseState = (BaseState) obj;
                // Loading is checked before failure, and only a state that is neither loading nor
                // failed and has data reaches the third branch. A state matching none of these
                // leaves the views unchanged.
                if (baseState.isLoading()) {
                    playerActivity.getBinding().pbLoading.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().clLoadStatus.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvNetworkStatus.setVisibility(View.GONE);
                    playerActivity.getBinding().tvRetry.setVisibility(View.GONE);
                } else if (baseState.isFail()) {
                    playerActivity.getBinding().pbLoading.setVisibility(View.GONE);
                    playerActivity.getBinding().clLoadStatus.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvNetworkStatus.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvRetry.setVisibility(View.VISIBLE);
                    // On failure the controls are shown and the retry text gets a TabClickListener
                    // in mode 2, so a click calls onRequestData on the view model.
                    playerActivity.showControls();
                    playerActivity.getBinding().tvRetry.setOnClickListener(new TabClickListener(playerActivity, 2));
                } else if (((MatchDetailState) baseState.getData()) != null) {
                    playerActivity.getBinding().pbLoading.setVisibility(View.GONE);
                    playerActivity.getBinding().clLoadStatus.setVisibility(View.GONE);
                    playerActivity.getBinding().ivPlayerBack.setVisibility(View.VISIBLE);
                }
                return unit;
            }
            case 1: {
                List list = (List) obj;
                Intrinsics.checkNotNullExpressionValue(list, "it");
                SelectionAdapter adapter = playerActivity.mStreamAdapter;
                // If streamAdapter was never set, this throws the uninitialized-property exception
                // rather than a NullPointerException; the throw null after it is never reached.
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mStreamAdapter");
                    throw null;
                }
                // The adapter's list is replaced in place and then every row is redrawn.
                ArrayList items = adapter.items;
                items.clear();
                items.addAll((Collection) list);
                adapter.notifyDataSetChanged();
                // The list view's height is the row count times the dp_34 dimension. For example,
                // if dp_34 resolves to 102 pixels, three streams give 306 pixels and an empty list
                // gives 0.
                int dimensionPixelSize = ResManager.Companion.getContext().getResources().getDimensionPixelSize(R.dimen.dp_34);
                ViewGroup.LayoutParams layoutParams = playerActivity.getBinding().rvStream.getLayoutParams();
                layoutParams.height = list.size() * dimensionPixelSize;
                playerActivity.getBinding().rvStream.setLayoutParams(layoutParams);
                return unit;
            }
            case 2: {
                StreamState streamState = (StreamState) obj;
                SelectionAdapter adapter = playerActivity.mStreamAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mStreamAdapter");
                    throw null;
                }
                Intrinsics.checkNotNullExpressionValue(streamState, "it");
                // The stream state is stored on the adapter's listener field, then every row is
                // rebound.
                adapter.listener = streamState;
                adapter.notifyDataSetChanged();
                return unit;
            }
            case 3: {
                PlayerStreamState playerStreamState = (PlayerStreamState) obj;
                Intrinsics.checkNotNullExpressionValue(playerStreamState, "it");
                playerActivity.getClass();
                LogUtils.INSTANCE.d("PlayerActivity updatePlayer " + playerStreamState);
                // Branches are tried in order. Initial status shows the play button. A non-empty
                // play URL sets up playback. Otherwise a non-empty hint shows the message.
                // Otherwise loading shows the stream spinner. A state matching none changes
                // nothing.
                if (playerStreamState.getInitStatus()) {
                    playerActivity.getBinding().ivPlay.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvStatus.setVisibility(View.GONE);
                } else if (playerStreamState.getPlayUrl().length() > 0) {
                    playerActivity.getBinding().videoPlayer.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvStatus.setVisibility(View.GONE);
                    playerActivity.getBinding().pbVideoLoading.setVisibility(View.GONE);
                    playerActivity.getBinding().videoPlayer.getCurrentPlayer().release();
                    playerActivity.getBinding().videoPlayer.getCurrentPlayer().setUp(playerStreamState.getPlayUrl(), false, null, playerStreamState.getHeaders() == null ? MapsKt.emptyMap() : playerStreamState.getHeaders(), "");
                    // startPlayLogic runs only when autoReload is set; onVideoResume is called in
                    // either case.
                    if (playerActivity.autoReload) {
                        playerActivity.getBinding().videoPlayer.getCurrentPlayer().startPlayLogic();
                    }
                    playerActivity.getBinding().videoPlayer.getCurrentPlayer().onVideoResume();
                    // PPManager receives the source URL, not the play URL.
                    PPManager.Companion.getInstance().updateStream(playerStreamState.getSourceUrl());
                    // In activity mode 2 the player enters fullscreen if it is not there already.
                    // The full-screen animation is turned off for that one call and restored
                    // afterwards.
                    if (playerActivity.mode == 2 && !playerActivity.getBinding().videoPlayer.isIfCurrentIsFullscreen()) {
                        playerActivity.getBinding().videoPlayer.setShowFullAnimation(false);
                        playerActivity.getBinding().videoPlayer.startWindowFullscreen(playerActivity, false, true);
                        playerActivity.getBinding().videoPlayer.setShowFullAnimation(true);
                    }
                } else if (playerStreamState.getHint().length() > 0) {
                    playerActivity.getBinding().videoPlayer.setVisibility(View.GONE);
                    playerActivity.getBinding().tvStatus.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().tvStatus.setText(playerStreamState.getHint());
                    playerActivity.getBinding().pbVideoLoading.setVisibility(View.GONE);
                    playerActivity.getBinding().ivPlay.setVisibility(View.GONE);
                    playerActivity.getBinding().ivPlayerBack.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().llyStreamContainer.setVisibility(View.VISIBLE);
                    // the stream list takes the focus: OK on the stream retries it, or another is chosen
                    playerActivity.getBinding().rvStream.requestFocus();
                    playerActivity.getBinding().videoPlayer.getCurrentPlayer().onVideoPause();
                } else if (playerStreamState.getLoading()) {
                    playerActivity.getBinding().videoPlayer.setVisibility(View.GONE);
                    playerActivity.getBinding().tvStatus.setVisibility(View.GONE);
                    playerActivity.getBinding().ivPlay.setVisibility(View.GONE);
                    playerActivity.getBinding().pbVideoLoading.setVisibility(View.VISIBLE);
                    playerActivity.getBinding().videoPlayer.getCurrentPlayer().onVideoPause();
                }
                return unit;
            }
            case 4: {
                Boolean bool = (Boolean) obj;
                bool.booleanValue();
                // Only a false value can hide anything. The top bar, play button and bottom bar
                // are hidden only when the player is in state 2 and the hint is not visible; a
                // true value (a key or focus change) leaves the views as they are and restarts the idle job.
                if (bool.booleanValue()) {
                    playerActivity.restartIdleJob();
                } else {
                    if (playerActivity.getBinding().videoPlayer.getCurrentState() == 2 && playerActivity.getBinding().tvStatus.getVisibility() != View.VISIBLE) {
                        playerActivity.getBinding().ivPlayerBack.setVisibility(View.GONE);
                        playerActivity.getBinding().ivPlay.setVisibility(View.GONE);
                        playerActivity.getBinding().llyStreamContainer.setVisibility(View.GONE);
                    }
                }
                return unit;
            }
            case 5: {
                Boolean show = (Boolean) obj;
                View pipView = playerActivity.getBinding().tvPip;
                Intrinsics.checkNotNullExpressionValue(pipView, "binding.tvPip");
                Intrinsics.checkNotNullExpressionValue(show, "it");
                // For example, false gives 8 and hides tvPip, while true keeps 0 and shows it.
                if (!show.booleanValue()) {
                    visibility = View.GONE;
                }
                pipView.setVisibility(visibility);
                return unit;
            }
            case 6: {
                String str = (String) obj;
                playerActivity.getBinding().tvPip.setText(str);
                return unit;
            }
            case 7: {
                ((Boolean) obj).booleanValue();
                // playedBeforePause is set before the paused check, so it becomes true even when
                // the activity is paused and the player is left alone.
                playerActivity.playedBeforePause = true;
                if (!playerActivity.paused) {
                    playerActivity.getBinding().videoPlayer.onVideoResume();
                }
                return unit;
            }
            default: {
                ((Boolean) obj).booleanValue();
                // The Boolean is read only to unbox it; the view model is told to play first
                // whatever its value.
                playerActivity.getViewModel().onPlayFirst();
                return unit;
            }
        }
    }
}
