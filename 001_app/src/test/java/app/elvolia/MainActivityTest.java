package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.EspnStandIn;
import standin.FeedStandIn;
import standin.StandIns;

/** The standalone events app, from its start, against the ESPN and feed stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandIns server;

    @Before
    public void startServer() throws Exception {
        JSONArray espn = new JSONArray().put(new JSONObject("{\"id\":\"701\",\"path\":\"soccer/all\","
                + "\"league\":\"Liga Hoy\",\"date\":\"+0T12:00Z\",\"state\":\"in\",\"home\":{\"name\":\"Rivera FC\","
                + "\"score\":\"1\",\"roster\":[[\"9\",\"Juan Pérez\",\"Forward\",true]]},"
                + "\"away\":{\"name\":\"Puerto United\",\"score\":\"0\"}}"));
        server = StandIns.start().serve(new EspnStandIn(espn), EspnStandIn.HOSTS)
                .serve(new FeedStandIn(new File("src/test/resources/feeds")), FeedStandIn.HOSTS);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static Activity start(String mode, String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("elvolia", Context.MODE_PRIVATE).edit()
                .putString("feed_mode", mode).putString("feed_url", url).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    private static List<View> texts(Activity activity, String text) {
        return views(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View described(Activity activity, String description) {
        return views(activity.getWindow().getDecorView(),
                v -> description.equals(String.valueOf(v.getContentDescription()))).get(0);
    }

    /** Runs the main looper while the worker threads finish, until the text shows (or 10 s pass). */
    private static boolean await(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (!texts(activity, text).isEmpty()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void espnModeListsTodaysMatchesAndOpensTheirDetail() throws Exception {
        Activity activity = start("espn", "");
        assertTrue(await(activity, "Rivera FC"));

        described(activity, "Rivera FC 1 / Puerto United 0").performClick();
        texts(activity, "Alineaciones").get(0).performClick();
        assertTrue(await(activity, "9 · Juan Pérez · Forward · Titular"));

        texts(activity, "Compartir").get(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Rivera FC vs Puerto United"));
    }

    @Test
    public void urlFeedIsListedThenNarrowedAndPlayed() throws Exception {
        Activity activity = start("url", "https://feeds.elvolia.test/events.json");
        assertTrue(await(activity, "Halcones"));
        assertFalse(texts(activity, "A. Sosa").isEmpty());

        described(activity, "Fútbol").performClick();
        assertTrue(await(activity, "Rivera FC"));
        assertTrue(texts(activity, "Halcones").isEmpty());

        described(activity, "En vivo").performClick();
        assertTrue(await(activity, "Halcones"));
        texts(activity, "Finalizados").get(0).performClick();
        assertFalse(texts(activity, "A. Sosa").isEmpty());
        assertTrue(texts(activity, "Halcones").isEmpty());

        texts(activity, "Todos").get(0).performClick();
        described(activity, "Favorito: Halcones / Toros").performClick();
        described(activity, "Mostrar favoritos").performClick();
        assertFalse(texts(activity, "Halcones").isEmpty());
        assertTrue(texts(activity, "Rivera FC").isEmpty());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("elvolia", Context.MODE_PRIVATE)
                .getStringSet("favorites", null).contains("ev-2"));

        described(activity, "Mostrar favoritos").performClick();
        EditText search = (EditText) views(activity.getWindow().getDecorView(), v -> v instanceof EditText).get(0);
        search.setText("puerto");
        assertFalse(texts(activity, "Rivera FC").isEmpty());
        assertTrue(texts(activity, "Halcones").isEmpty());

        described(activity, "Rivera FC 1 / Puerto United 0").performClick();
        texts(activity, "▶  HD").get(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://streams.test/ev-1/index.m3u8", play.getStringExtra("url"));
        assertEquals("Rivera FC vs Puerto United", play.getStringExtra("title"));
        Bundle headers = play.getBundleExtra("headers");
        assertEquals("https://streams.test/", headers.getString("Referer"));
    }

    @Test
    @Config(qualifiers = "w914dp-h411dp-land-420dpi")
    public void ownScreensKeepTheDeviceDensityWhileTheHostsAreScaled() {
        Activity host = Robolectric.buildActivity(com.main.ui.activity.SearchActivity.class).setup().get();
        // the screen width in the settings (the display's, or what MobileDisplay set there) over the 1280 dp design
        float scaled = me.jessyan.autosize.AutoSizeConfig.getInstance().getScreenWidth() / 1280f;
        assertEquals(scaled, host.getResources().getDisplayMetrics().density, 0.01f);
        assertEquals(2.625f, start("espn", "").getResources().getDisplayMetrics().density, 0.001f);
    }

    @Test
    public void importedDocumentReplacesTheList() throws Exception {
        Activity activity = start("espn", "");
        File m3u = File.createTempFile("feed", ".m3u");
        Files.write(m3u.toPath(), Files.readAllBytes(new File("src/test/resources/feeds/events.m3u").toPath()));

        texts(activity, "⋮").get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(m3u)));

        assertTrue(await(activity, "Canal Dos"));
        assertEquals("import", RuntimeEnvironment.getApplication()
                .getSharedPreferences("elvolia", Context.MODE_PRIVATE).getString("feed_mode", ""));
    }

    @Test
    public void emptyFeedUrlAndEmptyVideoLinkAreRefused() throws Exception {
        Activity activity = start("espn", "");
        for (int item : new int[] {1, 3}) {
            texts(activity, "⋮").get(0).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText input = (EditText) views(dialog.getWindow().getDecorView(), v -> v instanceof EditText).get(0);
            input.setText("");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
            assertNotNull(input.getError());
            dialog.dismiss();
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
