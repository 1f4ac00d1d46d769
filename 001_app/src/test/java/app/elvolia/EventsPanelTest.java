package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LtscoresStandIn;
import standin.RbtvStandIn;
import standin.StandIns;
import standin.WiwySportsStandIn;

/** The sports panel in a TV host, filled from the three sports servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EventsPanelTest {
    private StandIns server;
    private JSONObject wiwy;
    private Activity host;
    private FrameLayout container;
    private EventsPanel panel;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start()
                .serve(new RbtvStandIn(data("rbtv.json").getJSONArray("events"), 2, 2), RbtvStandIn.HOSTS)
                .serve(new WiwySportsStandIn(wiwy = data("wiwy.json")), WiwySportsStandIn.HOSTS)
                .serve(new LtscoresStandIn(data("ltscores.json")), LtscoresStandIn.HOSTS);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        container = new FrameLayout(host);
        host.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (panel != null) panel.dispose();
        } finally {
            server.close();
        }
        Thread.sleep(Math.max(0L, RbClient.retryAfterMillis()));
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(StandIns.read(new File("src/test/resources/sports/" + name)));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25L);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private void open() throws InterruptedException {
        panel = new EventsPanel(host, container);
        panel.resume();
        await(() -> !ids().isEmpty());
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        ListView list = find(container, ListView.class, null);
        if (list == null || list.getVisibility() != View.VISIBLE) return ids;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((SportsEvent) adapter.getItem(i)).id);
        return ids;
    }

    /** The row view (card body or star) whose tag is the given one, bound by the panel's own adapter. */
    private View row(Object tag) {
        ListView list = find(container, ListView.class, null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = list.getAdapter().getView(i, null, list).findViewWithTag(tag);
            if (found != null) return found;
        }
        throw new AssertionError("no row " + tag);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null
                || text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean busy(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString()
                .startsWith("Servidor ocupado. Se reintentará en ")) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (busy(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void option(String label) {
        View settings = find(container, TextView.class, "Ajustes");
        ((View) settings.getParent()).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = options.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i))) shadowOf(options).clickOnItem(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String query) {
        option("Buscar equipo o liga");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheMergedLiveCatalogThenAnotherSportNarrowedByFavoritesAndSearch() throws Exception {
        open();
        await(() -> ids().contains("lt:5501"));
        // Live tab: in-play events of every server, by start time; Rivera FC is one event for Servidor 1 and 2.
        assertEquals(List.of("rb:13", "rb:11", "lt:5501"), ids());

        find(container, View.class, "Fútbol").performClick();
        await(() -> ids().size() == 3);
        assertEquals(List.of("rb:11", "ws:78", "rb:12"), ids());

        row("fav:rb:12").performClick();
        option("Mostrar favoritos");
        assertEquals(List.of("rb:12"), ids());
        option("Mostrar todos");
        search("costa");
        assertEquals(List.of("ws:78", "rb:12"), ids());

        search("zzz");
        assertEquals(List.of(), ids());
        assertTrue(find(container, TextView.class, "procesamiento de la señal").isShown());
    }

    @Test
    public void aServidor2EventAddedWhileThePanelIsOpenAppearsAtItsNextRefresh() throws Exception {
        field(WiwySportCatalog.class, "loadedAt").setLong(null, 0L);
        open();
        await(() -> ids().contains("lt:5501"));
        wiwy.getJSONArray("events").put(new JSONObject().put("id", "79").put("sport", "football")
                .put("league", "Liga Andina").put("home", "Cóndores").put("away", "Pumas")
                .put("status", "live").put("startTime", "2026-03-01T20:30:00Z"));
        // What the background refresh does every two minutes.
        WiwySportCatalog.loadEvents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> ids().contains("ws:79"));
    }

    @Test
    public void withTheServersDownThePanelListsTheLastCopyOfEveryServer() throws Exception {
        open();
        await(() -> ids().contains("lt:5501"));
        panel.dispose();
        server.close();
        // Nothing published by the background refresh, as on a cold start.
        ((java.util.Map<?, ?>) field(SportsCatalogRecovery.class, "PUBLISHED").get(null)).clear();
        open();
        await(() -> ids().contains("lt:5501"));
        ListView list = find(container, ListView.class, null);
        assertEquals("ws:77", ((SportsEvent) list.getAdapter().getItem(ids().indexOf("rb:11"))).server2EventId);
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void aMatchOpensThePlayerWithEveryServerFound() throws Exception {
        open();
        await(() -> ids().contains("rb:11"));
        row("rb:11").performClick();
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Rivera FC vs Atlético Sur", player.getStringExtra("title"));
        assertEquals("https://streams.wiwy.example/77/vix.m3u8", player.getStringExtra("url"));
        ArrayList<Bundle> sources = player.getParcelableArrayListExtra("sports_sources");
        assertEquals(2, sources.size());
        assertEquals(901L, sources.get(1).getLong("rbStreamId"));
        assertEquals("https://www.rbtv.example/", sources.get(1).getBundle("headers").getString("Referer"));
    }

    @Test
    public void theLiveMenuOverThePlayerSwitchesToAnotherLiveEventWithItsServers() throws Exception {
        open();
        await(() -> ids().contains("lt:5501"));
        row("rb:11").performClick();
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity player = Robolectric.buildActivity(Activity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        LiveEventsMenu.recordPlayed(player);
        LiveEventsMenu menu = new LiveEventsMenu(player, new android.graphics.drawable.ColorDrawable(0xff2e7dff));
        menu.show(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ListView live = find(player.getWindow().getDecorView(), ListView.class, null);
        int hockey = 0;
        while (!"lt:5501".equals(((SportsEvent) live.getAdapter().getItem(hockey)).id)) hockey++;
        for (int i = 0; i < hockey; i++) menu.handle(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        menu.handle(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals("lt:5501", next.getStringExtra("event_id"));
        ArrayList<Bundle> sources = next.getParcelableArrayListExtra("sports_sources");
        assertEquals("https://live.ltscores.example/ch-7/index.m3u8", sources.get(0).getString("url"));
        assertTrue(player.isFinishing());

        // Back to Rivera FC from the recents strip (DOWN): it keeps the servers of Servidor 1 and 2.
        panel.dispose();
        Thread.sleep(2_100L);
        Activity hockeyPlayer = Robolectric.buildActivity(Activity.class, next).setup().get();
        LiveEventsMenu recents = new LiveEventsMenu(hockeyPlayer, new android.graphics.drawable.ColorDrawable(0xff2e7dff));
        recents.show(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        await(() -> find(hockeyPlayer.getWindow().getDecorView(), TextView.class, "Comprobando eventos en vivo…") == null);
        recents.handle(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> shadowOf(hockeyPlayer).peekNextStartedActivity() != null);
        Intent rivera = shadowOf(hockeyPlayer).getNextStartedActivity();
        assertEquals("rb:11", rivera.getStringExtra("event_id"));
        assertEquals(2, rivera.getParcelableArrayListExtra("sports_sources").size());
    }

    @Test
    public void aMatchTappedOnAPhoneOpensThePlayerWithTheServersDiscoveredInParallel() throws Exception {
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        open();
        await(() -> ids().contains("rb:11"));
        row("rb:11").performClick();
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals("rb:11", player.getStringExtra("mobile_server_key"));
        ArrayList<Bundle> sources = player.getParcelableArrayListExtra("sports_sources");
        assertTrue(sources.get(0).getString("mobile_source_key").startsWith(
                sources.get(0).getLong("rbStreamId") > 0 ? "rb:1:11:901" : "ws:Vix Deportes"));
    }

    @Test
    public void aRateLimitedServerIsAskedAgainWhenItsRetryAfterEnds() throws Exception {
        RbClient.load("football", "");
        RbClient.load("basketball", "");
        panel = new EventsPanel(host, container);
        panel.resume();
        // The seconds shown depend on how much of the stand-in's 2 s window is left.
        await(() -> busy(container));
        Thread.sleep(RbClient.retryAfterMillis() + 50L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_200));
        await(() -> ids().contains("rb:11")
                && !busy(container));
    }
}
