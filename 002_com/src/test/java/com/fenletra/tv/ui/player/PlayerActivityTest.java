package com.fenletra.tv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;

import com.fenletra.common.manager.ADManager;
import com.fenletra.common.manager.PPManager;
import com.fenletra.common.model.event.AuthErrorEvent;
import com.fenletra.common.model.state.PlayerStreamState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import databinding.PlayerBinding;
import standin.ActivationStandIn;
import standin.MatchStandIn;
import standin.StandIns;

/** The TV player, started directly with a match: its streams listed and played, switched, reloaded, keys and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PlayerActivityTest {
    private static ActivityController<PlayerActivity> start(long matchId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("match_id", matchId).putExtra("sport_type", 1);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** Through the window's view root, as the system hands keys over (focus moves too). */
    private static void press(PlayerActivity activity, int keyCode) {
        android.view.ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        window.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    private static String playUrl(PlayerActivity activity) {
        PlayerStreamState state = activity.getViewModel().getPlayerStreamState().getValue();
        return state == null ? "" : state.getPlayUrl();
    }

    @Test
    public void listsTheStreamsAndPlaysSwitchesAndReloadsThem() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(1001).get();
            PlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.rvStream.getChildCount() == 3 && binding.ivPlay.getVisibility() == View.VISIBLE);
            assertEquals("HD", ((TextView) binding.rvStream.getChildAt(0).findViewById(com.fenletra.tv.R.id.tv_name)).getText().toString());

            // the play button plays the first stream: the URL PPManager.hlsInject gave reaches the video player
            binding.ivPlay.performClick();
            waitFor(() -> !playUrl(activity).isEmpty());
            String first = playUrl(activity);
            assertEquals(first, binding.videoPlayer.getUrl());
            assertEquals(PPManager.Companion.getInstance().getCurrentLiveStream().toPlayerStreamState().getPlayUrl(), first);
            assertEquals(11L, activity.getViewModel().getCurrentStream().getValue().getStreamId());

            // a second click on the same stream within 600 ms is dropped
            int shown = ADManager.Companion.get().getInterstitialCount();
            binding.rvStream.getChildAt(1).performClick();
            binding.rvStream.getChildAt(1).performClick();
            assertEquals(shown + 1, ADManager.Companion.get().getInterstitialCount());
            waitFor(() -> !playUrl(activity).isEmpty() && !playUrl(activity).equals(first));
            assertEquals(binding.videoPlayer.getUrl(), playUrl(activity));
            assertEquals(12L, activity.getViewModel().getCurrentStream().getValue().getStreamId());

            // an auth error shows its code and reloads the stream
            String second = playUrl(activity);
            Object played = PPManager.Companion.getInstance().getCurrentLiveStream();
            EventBus.getDefault().post(new AuthErrorEvent(401, "Unauthorized"));
            assertEquals("RES-401 Unauthorized", ShadowToast.getTextOfLatestToast());
            waitFor(() -> PPManager.Companion.getInstance().getCurrentLiveStream() != played && !playUrl(activity).isEmpty());
            assertEquals(second, playUrl(activity));

            // 600 ms after the last switch the same stream is taken again
            Thread.sleep(600);
            binding.rvStream.getChildAt(1).performClick();
            assertEquals(shown + 2, ADManager.Companion.get().getInterstitialCount());

            // it plays; with no key or focus change for the idle delay the controls hide, and Back brings them back
            ShadowLooper.idleMainLooper();
            waitFor(() -> binding.videoPlayer.getCurrentState() == 2 && binding.ivPlay.getVisibility() == View.GONE);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(View.GONE, binding.ivPlayerBack.getVisibility());
            assertEquals(View.GONE, binding.llyStreamContainer.getVisibility());
            press(activity, KeyEvent.KEYCODE_BACK);
            assertFalse(activity.isFinishing());
            assertTrue(binding.ivPlayerBack.hasFocus());
            // the D-pad goes from the back button over the play button down through the stream list
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(binding.ivPlay.hasFocus());
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(binding.rvStream.getChildAt(0).hasFocus());
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(binding.rvStream.getChildAt(1).hasFocus());
            // with the controls up, Back leaves
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aFailingStreamShowsItsErrorTextWithTheFocusOnItsRetry() throws Exception {
        String json = "{\"matches\":[{\"matchId\":1101,\"sportType\":1,\"homeName\":\"A\",\"awayName\":\"B\","
                + "\"streamGroups\":[{\"name\":\"G\",\"streams\":[{\"streamId\":31,\"name\":\"Gone\","
                + "\"url\":\"https://apis-data10.api-host.example/gone/31.m3u8\"}]}]}]}";
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(new MatchStandIn(json)), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(1101).get();
            PlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.ivPlay.getVisibility() == View.VISIBLE);
            binding.ivPlay.performClick();
            waitFor(() -> binding.tvStatus.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(com.fenletra.tv.R.string.error_tips), binding.tvStatus.getText().toString());
            // the focus is on the stream, whose OK retries it
            assertTrue(binding.rvStream.getChildAt(0).hasFocus());
            int shown = ADManager.Companion.get().getInterstitialCount();
            Thread.sleep(600);
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(shown + 1, ADManager.Companion.get().getInterstitialCount());
            waitFor(() -> binding.tvStatus.getVisibility() == View.VISIBLE);
            // the keys still reach the controls: Back leaves
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStatsTextAndTheStreamListCoverNoControl() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PPManager.Companion.getInstance().onClickSwitch();
            PlayerActivity activity = start(1001).get();
            PlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.rvStream.getChildCount() == 3 && binding.tvPip.getText().length() > 0);
            assertFalse(android.graphics.Rect.intersects(bounds(binding.tvPip), bounds(binding.ivPlayerBack)));
            assertFalse(android.graphics.Rect.intersects(bounds(binding.tvPip), bounds(binding.ivPlay)));
            assertFalse(android.graphics.Rect.intersects(bounds(binding.llyStreamContainer), bounds(binding.ivPlay)));
        } finally {
            PPManager.Companion.getInstance().closeP2pSwitch();
        }
    }

    private static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void anUnknownMatchShowsTheErrorWithTheFocusOnRetryAndBackLeaves() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            // in touch mode, as the start command's window is, the retry button still takes the focus
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            PlayerActivity activity = start(999).windowFocusChanged(true).get();
            PlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.tvRetry.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, binding.tvNetworkStatus.getVisibility());
            assertEquals(View.GONE, binding.pbLoading.getVisibility());
            assertTrue(binding.tvRetry.isInTouchMode());
            assertTrue(binding.tvRetry.hasFocus());
            // while the retry button has the focus only DPAD_LEFT gets through: Back leaves once the focus moved off it
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(!activity.isFinishing());
            press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(activity.isFinishing());
        } finally {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }
}
