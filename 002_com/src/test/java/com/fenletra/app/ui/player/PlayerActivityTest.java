package com.fenletra.app.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fenletra.common.manager.DirectLinkManager;
import com.fenletra.common.manager.ParamsManager;
import com.fenletra.common.model.event.AuthErrorEvent;
import com.fenletra.common.model.state.PlayerStreamState;
import com.google.android.material.appbar.AppBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.player.ui.DirectLinkDialog;
import databinding.ActivityPlayerBinding;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.ActivationStandIn;
import standin.LogoStandIn;
import standin.MatchStandIn;
import standin.StandIns;

/** The phone player, started directly with a match: its stream groups listed and played, switched, reloaded, turned, PiP;
 *  its header, direct-link ads and web tabs. */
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

            // the play button, showing over the video, plays the first stream: the URL PPManager.hlsInject gave
            // reaches the video player
            assertTrue(binding.ivPlay.isShown());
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
    public void theHeaderShowsTheMatch() throws Exception {
        String live = "{\"matches\": [{\"matchId\": 4242, \"sportType\": 1, \"homeName\": \"Harbor Town\", \"awayName\": \"Hill Rovers\","
                + " \"status\": 2, \"league\": \"Coast Cup\", \"start\": 1797433200, \"homeScore\": 3, \"awayScore\": 2, \"liveTime\": \"71'\","
                + " \"contenders\": [{\"logo\": \"https://a.espncdn.com/h.png\"}, {\"logo\": \"https://a.espncdn.com/a.png\"}], \"streamGroups\": []}]}";
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(new MatchStandIn(live)), ActivationStandIn.HOSTS)
                .serve(new LogoStandIn(), LogoStandIn.HOSTS)) {
            PlayerActivity activity = start(4242);
            ActivityPlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.ivHomeFirstLogo.getDrawable() != null && binding.ivAwayFirstLogo.getDrawable() != null);
            assertTrue(binding.tvTitle.isShown());
            assertEquals("Coast Cup", binding.tvTitle.getText().toString());
            assertEquals(new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date(1797433200000L)), binding.tvDate.getText().toString());
            assertEquals("3 - 2", binding.tvStageScore.getText().toString());
            assertEquals("71'", binding.tvLiveTime.getText().toString());
            assertTrue(binding.ivMinute.isShown());
        }
    }

    @Test
    public void aMatchOfAnotherSportWithStreamsShowsNoNoDataText() throws Exception {
        String live = "{\"matches\": [{\"matchId\": 4343, \"sportType\": 2, \"homeName\": \"Bay Hawks\", \"awayName\": \"Lake Owls\","
                + " \"status\": 2, \"league\": \"Coast League\", \"start\": 1797433200, \"streamGroups\": [{\"name\": \"English\","
                + " \"streams\": [{\"streamId\": 31, \"name\": \"HD\", \"url\": \"https://apis-data10.api-host.example/live/31/index.m3u8\"}]}]}]}";
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(new MatchStandIn(live)), ActivationStandIn.HOSTS)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                    .putExtra("match_id", 4343L).putExtra("sport_type", 2);
            ActivityPlayerBinding binding = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get().getBinding();
            waitFor(() -> binding.rvServer.getChildCount() == 1);
            assertEquals("", binding.tvCenterStatus.getText().toString());
        }
    }

    @Test
    public void theVideoButtonBringsTheScrolledDetailBackToItsTop() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(1001);
            ActivityPlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.ivPlay.getVisibility() == View.VISIBLE && activity.tabPages.get(0).active);
            // back to the match's detail, its header scrolled away and its tab page read down
            binding.ivPlayerBack.performClick();
            binding.appBar.setExpanded(false, false);
            ShadowLooper.idleMainLooper();
            WebView tab = activity.tabPages.get(0).webView;
            tab.scrollTo(0, 300);

            binding.tvVideo.performClick();
            assertEquals(0, tab.getScrollY());
            assertEquals(0, ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) binding.appBar.getLayoutParams()).getBehavior()).getTopAndBottomOffset());
        }
    }

    @Test
    public void aPlayShowsTheDirectLinkWithinItsCap() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            // an ad config of our own (one direct link an hour, every region) and a browser
            ParamsManager.INSTANCE.update(Collections.singletonMap("common:ad:app", "{\"appClient\": [{\"region\": [\"WW\"],"
                    + " \"playerDirectLink\": {\"enable\": true, \"timeFrameSeconds\": 3600, \"timeFrameLimit\": 1, \"link\": \"https://sponsor.example/dl\"}}]}"));
            DirectLinkManager.INSTANCE.updateAdConfig();
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "web.browser";
            browser.activityInfo.name = "Browse";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE), browser);

            PlayerActivity activity = start(1001);
            ActivityPlayerBinding binding = activity.getBinding();
            waitFor(() -> binding.rvServer.getChildCount() == 2 && binding.ivPlay.getVisibility() == View.VISIBLE);
            binding.ivPlay.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DirectLinkDialog && dialog.isShowing());
            assertEquals("https://sponsor.example/dl", ((DirectLinkDialog) dialog).directLink.getLink());
            waitFor(() -> !playUrl(activity).isEmpty());

            // the next play within the hour is past the cap: no dialog
            String first = playUrl(activity);
            chip(binding, 0, 1).performClick();
            waitFor(() -> !playUrl(activity).isEmpty() && !playUrl(activity).equals(first));
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void aWebTabsRequestsGoThroughHttpManager() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("page"));
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            PlayerActivity activity = start(1001);
            waitFor(() -> activity.tabPages.get(0).webView != null);
            WebView tab = activity.tabPages.get(0).webView;

            // a tracker's script gets an empty answer without a request; the page's script is fetched
            WebResourceResponse blocked = tab.getWebViewClient().shouldInterceptRequest(tab, request(web.url("/connect.facebook.net/fbevents.js").toString()));
            assertEquals(-1, blocked.getData().read());
            WebResourceResponse script = tab.getWebViewClient().shouldInterceptRequest(tab, request(web.url("/app.js").toString()));
            assertEquals("page", new String(script.getData().readAllBytes()));
            assertEquals("/app.js", web.takeRequest().getPath());
            assertEquals(1, web.getRequestCount());
        } finally {
            web.shutdown();
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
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
