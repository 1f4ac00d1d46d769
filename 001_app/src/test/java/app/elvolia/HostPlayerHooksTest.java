package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.ui.activity.HomeActivity;
import com.main.ui.activity.LivePlayerActivity;
import com.main.ui.activity.SearchActivity;
import com.main.ui.fragment.LivePlayerFragment;
import com.vod.ui.activity.VodDetailsActivity;
import com.vod.view.VodPlayerWindow;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.LogoStandIn;
import standin.PortalStandIn;
import standin.StandIns;

/** The hooks the host's live player, search panels and movie player hand their keys, touches and errors to. */
@RunWith(RobolectricTestRunner.class)
public class HostPlayerHooksTest {
    /** Each case restarts the clock, but SessionRecovery's state is static: each case starts with no attempt made. */
    @Before
    public void noEarlierRecovery() throws Exception {
        for (String name : new String[] {"lastAttempt", "lastSuccess", "lastNotice"}) {
            Field field = SessionRecovery.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, 0L);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void images(View view, ArrayList<ImageView> out) {
        if (view instanceof ImageView) out.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) images(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The system speech recognizer, as Robolectric's package manager and activity shadows stand for it. */
    private static void recognizer(Activity activity) {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.google.android.googlequicksearchbox";
        recognizer.activityInfo.name = "VoiceSearchActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    private static Intent answer(Activity activity, String spoken) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(spoken))));
        return asked;
    }

    private static Intent speak(Activity activity, View microphone, String spoken) {
        recognizer(activity);
        microphone.performClick();
        return answer(activity, spoken);
    }

    private static View microphone(View panel) {
        ArrayList<View> found = new ArrayList<>();
        panel.findViewsWithText(found, "Buscar por voz", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")  // a TV's screen, where the tray's pictures have room
    public void leftOpensRecentChannelsNewestFirstAndAChoiceSwitchesChannel() throws Exception {
        StandIns logos = StandIns.start().serve(new LogoStandIn(), LogoStandIn.HOSTS);
        try {
            recentChannels();
        } finally {
            logos.close();
        }
    }

    private void recentChannels() throws Exception {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class).setup()
                .windowFocusChanged(true).get();
        LivePlayerFragment live = activity.fragment;
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        idle(600);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        idle(600);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        idle(600);
        assertEquals("host-3", live.playing);
        assertTrue(activity.getSharedPreferences("wiwy_recent_channels_five_v1", 0).getString("items", "")
                .matches(".*host-3.*host-2.*host-1.*"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Dialog tray = ShadowDialog.getLatestDialog();
        assertTrue(tray.isShowing());
        ArrayList<String> shown = new ArrayList<>();
        texts(tray.getWindow().getDecorView(), shown);
        // Newest first, with the channel on screen moved to the end.
        assertEquals(Arrays.asList("Canales recientes", "Fox Sports", "TUDN", "Canal 5 Deportes"), shown);
        // Each card shows its channel's logo, which the host's Glide fetches from the logo host.
        ArrayList<ImageView> logos = new ArrayList<>();
        images(tray.getWindow().getDecorView(), logos);
        assertEquals(3, logos.size());
        for (int i = 0; i < 200 && logos.stream().anyMatch(logo -> logo.getDrawable() == null); i++) {
            Thread.sleep(50);
            idle(50);
        }
        for (ImageView logo : logos) assertTrue(logo.getDrawable() instanceof BitmapDrawable);

        tray.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        tray.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(tray.isShowing());
        assertEquals("host-1", live.playing);
        assertEquals("host-1", c8.f.a.w().getChannelCode());
    }

    @Test
    public void generalVoiceResultIsSubmittedAsSearchText() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle(0);
        // The panel opens on the microphone; OK on it starts the recognizer.
        View microphone = activity.panel.findFocus();
        assertEquals("Buscar por voz", microphone.getContentDescription());
        Intent asked = speak(activity, microphone, "Fox Sports");
        assertEquals("es-MX", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("2 Fox Sports", activity.panel.results.getText().toString());
    }

    @Test
    public void spokenChannelNumberIsTunedFromTheLiveSearch() {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class).setup().get();
        press(activity, KeyEvent.KEYCODE_SEARCH);
        idle(0);
        speak(activity, microphone(activity.search), "canal cuatro");
        assertEquals("4 Noticias 24", activity.search.keyboard.results.getText().toString());
        idle(0);
        assertEquals("host-4", activity.fragment.playing);
    }

    @Test
    public void tapTogglesThePreviewAndUpwardSwipeOpensSettings() {
        VodDetailsActivity activity = Robolectric.buildActivity(VodDetailsActivity.class).setup().get();
        MobileDisplay.install(activity);
        VodPlayerWindow player = (VodPlayerWindow) activity.findViewById(com.xuper.wiwyxuper.R.id.mPlayerWindow);
        player.requestLayout();
        idle(0);
        Rect area = new Rect();
        player.getGlobalVisibleRect(area);

        touch(activity, area.centerX(), area.centerY(), area.centerX(), area.centerY());
        assertFalse(player.r());
        assertEquals(View.VISIBLE, player.infoBar.getVisibility());
        assertEquals(View.GONE, player.settings.getVisibility());

        touch(activity, area.centerX(), area.bottom - 10, area.centerX(), area.top + 10);
        assertEquals(View.VISIBLE, player.settings.getVisibility());
        assertFalse(player.r());
    }

    @Test
    public void onTvTheHomePreviewSurfaceIsFittedOverItsLogoCover() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(0);
        TvSurfaceLayout.attach(home);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        idle(100);
        View surface = home.findViewById(com.xuper.wiwyxuper.R.id.mPlayerWindow);
        View cover = home.findViewById(com.xuper.wiwyxuper.R.id.mIvLogoCover);
        assertEquals(cover.getLeft(), surface.getLeft());
        assertEquals(cover.getRight(), surface.getRight());
        assertEquals(cover.getBottom(), surface.getBottom());
        assertEquals(((View) surface.getParent()).getPaddingTop(), surface.getTop());
    }

    private static void touch(Activity activity, int fromX, int fromY, int toX, int toY) {
        long start = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, fromX, fromY}, {MotionEvent.ACTION_MOVE, toX, toY},
                {MotionEvent.ACTION_UP, toX, toY}}) {
            activity.getWindow().getCallback().dispatchTouchEvent(
                    MotionEvent.obtain(start, start + 100, step[0], step[1], step[2], 0));
        }
    }

    @Test
    public void error20900IsDeferredAfterALongAbsenceThenTheChannelRestarts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        StandIns portal = StandIns.start().serve(new PortalStandIn(new File(StandIns.stubs(), "data/portal.json")),
                PortalStandIn.HOSTS);
        try {
            // The home holds the live player that its live page previews; HomeSession follows it, as from the start.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            idle(0);
            HomeSession.attach(home.get());
            LivePlayerFragment live = home.get().live();
            int starts = live.starts;
            home.pause().stop();
            idle(Duration.ofMinutes(6).toMillis());
            home.restart().resume();
            idle(0);
            // The player's restart reported "20900" and it was deferred; the channel restarts once recovered.
            assertNull(live.error);
            for (int i = 0; i < 200 && live.starts == starts; i++) {
                Thread.sleep(50);
                idle(500);
            }
            assertEquals(starts + 1, live.starts);
            assertNull(live.error);
            assertTrue(cc.h0.a.o());
            live.I2("20900", false);
            assertEquals("20900", live.error);
        } finally {
            portal.close();
        }
    }

    @Test
    public void withTheSessionLostTheDeferredErrorShowsAndReauthenticationReportsFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class).setup().get();
        LivePlayerFragment live = activity.fragment;
        long backgroundedAt = SystemClock.elapsedRealtime();
        idle(Duration.ofMinutes(6).toMillis());
        i2.a.a.token = "";
        try {
            PlaybackRecovery.onResume(activity, backgroundedAt);
            live.I2("20900", false);
            SessionRecovery.recover(activity, "20900");
            assertNull(live.error);
            // The host's sign-in runs on the network and reports back on the main thread.
            for (int i = 0; i < 200 && SessionRecovery.isPending(); i++) {
                Thread.sleep(50);
                idle(0);
            }
            assertEquals("20900", live.error);
            assertEquals("No se pudo recuperar la sesión. Reintenta desde Perfil.", ShadowToast.getTextOfLatestToast());
        } finally {
            i2.a.a.token = "session";
        }
    }

    @Test
    public void theHostsSignInPutsTheAddressThatCarriedItFirstForTheNextLogin() throws Exception {
        StandIns server = StandIns.start().serve(new PortalStandIn(Map.of(), Map.of("u7", "session")),
                PortalStandIn.HOSTS);
        try {
            TvActivationRoute.initialize(RuntimeEnvironment.getApplication());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SessionRecovery.recover(activity, "20900");
            for (int i = 0; i < 200 && SessionRecovery.isPending(); i++) {
                Thread.sleep(50);
                idle(0);
            }
            assertTrue(ShadowLog.getLogsForTag("WiwySessionRecovery").stream()
                    .anyMatch(log -> log.msg.equals("Native recovery completed success=true")));
            List<InetAddress> resolved = Arrays.asList(InetAddress.getByName("10.0.0.1"),
                    InetAddress.getByName("127.0.0.1"));
            List<InetAddress> ordered = resolved;
            for (int i = 0; i < 200 && ordered == resolved; i++) {
                Thread.sleep(50);
                ordered = TvActivationRoute.prioritize("/api/portalCore/v8/login", PortalStandIn.HOSTS[0], resolved);
            }
            assertEquals(resolved.get(1), ordered.get(0));
            assertEquals(resolved, TvActivationRoute.prioritize("/api/portalCore/v8/dcs", PortalStandIn.HOSTS[0], resolved));
        } finally {
            server.close();
        }
    }

    @Test
    public void okTwiceOnThePlayerTunesASpokenChannel() {
        LivePlayerActivity activity = Robolectric.buildActivity(LivePlayerActivity.class).setup()
                .windowFocusChanged(true).get();
        recognizer(activity);
        long now = SystemClock.uptimeMillis();
        for (long at : new long[] {now, now + 200}) {
            activity.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
            activity.dispatchKeyEvent(new KeyEvent(at, at + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        }
        assertEquals("Di el número de canal", answer(activity, "canal tres").getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        idle(0);
        assertEquals("host-3", activity.fragment.playing);
    }
}
