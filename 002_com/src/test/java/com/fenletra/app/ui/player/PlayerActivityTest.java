package com.fenletra.app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletra.common.model.event.AuthErrorEvent;
import com.fenletra.common.model.state.PlayerStreamState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import databinding.ActivityPlayerBinding;
import standin.ActivationStandIn;
import standin.StandIns;

/** The phone player, started directly with a match: its stream groups listed and played, switched, reloaded, turned, PiP. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static PlayerActivity start(long matchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("match_id", matchId).putExtra("sport_type", 1);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private static String playUrl(PlayerActivity activity) {
        PlayerStreamState state = activity.getViewModel().getPlayerStreamState().getValue();
        return state == null ? "" : state.getPlayUrl();
    }

    private static View chip(ActivityPlayerBinding binding, int group, int stream) {
        ViewGroup row = binding.rvServer.getChildAt(group).findViewById(com.fenletra.app.R.id.flow_layout);
        return row.getChildAt(stream);
    }

    @Test
    public void listsTheGroupsAndPlaysSwitchesReloadsTurnsAndEntersPip() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(1001);
            ActivityPlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.rvServer.getChildCount() == 2 && binding.ivPlay.getVisibility() == View.VISIBLE);
            assertEquals("HD 👍", ((TextView) chip(binding, 0, 0).findViewById(com.fenletra.app.R.id.tv_name)).getText().toString());

            // the play button plays the first stream: the URL PPManager.hlsInject gave reaches the video player
            binding.ivPlay.performClick();
            waitFor(() -> !playUrl(activity).isEmpty());
            String first = playUrl(activity);
            assertEquals(first, binding.videoPlayer.getUrl());
            assertEquals(11L, activity.getViewModel().getCurrentStream().getValue().getStreamId());

            // a second tap on a stream within 600 ms is dropped: one reload, not two
            List<PlayerStreamState> states = new ArrayList<>();
            activity.getViewModel().getPlayerStreamState().observeForever(states::add);
            states.clear();
            chip(binding, 0, 1).performClick();
            ShadowLooper.idleMainLooper();
            chip(binding, 0, 1).performClick();
            ShadowLooper.idleMainLooper();
            waitFor(() -> !playUrl(activity).isEmpty() && !playUrl(activity).equals(first));
            assertEquals(1, states.stream().filter(PlayerStreamState::getLoading).count());
            assertEquals(binding.videoPlayer.getUrl(), playUrl(activity));
            assertEquals(12L, activity.getViewModel().getCurrentStream().getValue().getStreamId());
            assertTrue(chip(binding, 0, 1).isSelected());

            // an auth error shows its code and plays the stream again
            String second = playUrl(activity);
            states.clear();
            EventBus.getDefault().post(new AuthErrorEvent(401, "Unauthorized"));
            assertEquals("RES-401 Unauthorized", ShadowToast.getTextOfLatestToast());
            waitFor(() -> states.stream().anyMatch(state -> !state.getPlayUrl().isEmpty()));
            assertEquals(second, binding.videoPlayer.getUrl());

            // turned to landscape the playing stream goes full screen, and back in portrait
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            activity.onConfigurationChanged(turned);
            assertTrue(binding.videoPlayer.isIfCurrentIsFullscreen());
            turned.orientation = Configuration.ORIENTATION_PORTRAIT;
            activity.onConfigurationChanged(turned);
            assertTrue(!binding.videoPlayer.isIfCurrentIsFullscreen());

            // the player's PiP icon enters picture-in-picture while it plays
            binding.videoPlayer.findViewById(com.fenletra.common.R.id.iv_pip).performClick();
            assertTrue(activity.isInPictureInPictureMode());
            assertTrue(activity.isEnteredPipMode);
        }
    }

    @Test
    public void anUnknownMatchShowsTheNetworkError() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(999);
            ActivityPlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.tvRetry.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, binding.tvNetworkStatus.getVisibility());
            assertEquals(View.GONE, binding.pbLoading.getVisibility());
            assertEquals(0, binding.rvServer.getChildCount());
        }
    }
}
