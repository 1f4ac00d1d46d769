/*
 * A callback invoked with a new list of stream groups that refreshes the player screen's stream
 * panel. It measures the widest group name, hands the list to the activity's StreamGroupAdapter,
 * then updates panel visibility, the football-dependent layout and a pulsing animation. Updates
 * are dropped while the overlay is visible in fullscreen.
 */
package app.player.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.R;
import com.fenletra.common.manager.ResManager;
import com.fenletra.common.model.state.StreamGroupState;
import com.fenletra.common.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

import itembinding.ItemBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import playerui.PulseAnimatorUpdateListener;

public final class StreamListUpdate extends Lambda<Unit> implements Function1<Object, Unit> {
    public final PlayerActivity activity;
    public StreamListUpdate(PlayerActivity playerActivity) {
        super(1);
        this.activity = playerActivity;
    }
    @Override
    public final Unit invoke(Object obj) {
        List list = (List) obj;
        PlayerActivity playerActivity = this.activity;
        // In fullscreen with the overlay showing, the whole update is skipped and only logged, so
        // the adapter keeps its old groups until a later call.
        if (playerActivity.getBinding().clyPlayer.getVisibility() == View.VISIBLE
                && playerActivity.getBinding().videoPlayer.isIfCurrentIsFullscreen()) {
            LogUtils.INSTANCE.d("skip update stream");
        } else {
            StreamGroupAdapter streamGroupAdapter = playerActivity.mStreamAdapter;
            if (streamGroupAdapter == null) {
                // The adapter field must be set before this callback runs; otherwise Kotlin's
                // uninitialized-property exception is thrown.
                Intrinsics.throwUninitializedPropertyAccessException("mStreamAdapter");
                throw null;
            }
            Intrinsics.checkNotNullExpressionValue(list, "it");
            Context applicationContext = ResManager.Companion.getContext().getApplicationContext();
            LayoutInflater from = LayoutInflater.from(applicationContext);
            // A throwaway row binding, inflated with the application context, supplies the same
            // text paint the group labels use, so the measurements use that paint.
            ItemBinding binding = ItemBinding.inflate(from, null);
            TextPaint paint = binding.tvGroup.getPaint();
            Intrinsics.checkNotNullExpressionValue(paint, "binding.tvGroup.paint");

            Iterator it = list.iterator();
            int maxWidth = 0;

            while (it.hasNext()) {
                StreamGroupState streamGroupState = (StreamGroupState) it.next();
                float desiredWidth = Layout.getDesiredWidth(
                        streamGroupState.getName(),
                        0,
                        streamGroupState.getName().length(),
                        paint);
                // Keeps the widest name, rounded up by adding one and truncating: names measuring
                // 41.3 and 57.8 px give 42, then 58. An empty list leaves 0, which the adapter
                // treats as no fixed width.
                if (desiredWidth > maxWidth) {
                    maxWidth = (int)(desiredWidth + 1);
                }
            }
            streamGroupAdapter.itemWidth = maxWidth;

            // The adapter's list is replaced wholesale and fully redrawn with
            // notifyDataSetChanged.
            streamGroupAdapter.items.clear();
            streamGroupAdapter.items.addAll(list);
            streamGroupAdapter.notifyDataSetChanged();

            playerActivity.getBinding().clyPlayerServer.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            // The layout changes below run only while the overlay is hidden.
            if (playerActivity.getBinding().clyPlayer.getVisibility() != View.VISIBLE) {
                if (playerActivity.appBarExpanded && !list.isEmpty()) {
                    playerActivity.showPlayerMode();
                }
                if (!playerActivity.isFootball) {
                    playerActivity.getBinding().flyCenterStatus.setVisibility(View.VISIBLE);
                    if (list.isEmpty()) {
                        playerActivity.getBinding().tvCenterStatus.setText(playerActivity.getString(R.string.no_data));
                        playerActivity.getBinding().tvCenterStatus.setVisibility(View.VISIBLE);
                    }
                } else {
                    playerActivity.getBinding().flyCenterStatus.setVisibility(View.GONE);
                }
                ValueAnimator fadeAnimator = playerActivity.fadeAnimator;
                // Any running pulse is paused first; with an empty list no new animator is
                // started, so the pulse stays stopped.
                if (fadeAnimator != null && fadeAnimator.isRunning()) {
                    fadeAnimator.pause();
                }
                if (!list.isEmpty()) {
                    // A value pulse from 0.4 to 1.0 and back over one second, repeating without
                    // end; it is stored on the activity so the next update can pause it.
                    ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0.4f, 1.0f, 0.4f);
                    pulseAnimator.setDuration(1000L);
                    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    pulseAnimator.addUpdateListener(new PulseAnimatorUpdateListener(playerActivity, 1));
                    pulseAnimator.start();
                    playerActivity.fadeAnimator = pulseAnimator;
                }
            }

        }
        return Unit.INSTANCE;
    }
}
