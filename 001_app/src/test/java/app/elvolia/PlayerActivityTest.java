package app.elvolia;

import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dex archive cannot be loaded on the JVM, so these tests hand RbPlaybackEngine the class loader
 * it would have made (its cached one) over the stand-in engine's classes, which the build compiles
 * into target/rbtv-exo before it dexes them. A loopback server sees what the engine asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        engineLoader(new URLClassLoader(new URL[]{new File("target/rbtv-exo").toURI().toURL()},
                getClass().getClassLoader()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        engineLoader(null);
    }

    @Test
    public void playsTheLinkMainActivitySendsWithItsHeaders() throws Exception {
        Bundle headers = new Bundle();
        headers.putString("Referer", "https://feed.example/");
        PlayerActivity player = start(new Intent().putExtra("url", base + "/live/index.m3u8")
                .putExtra("title", "Boca vs River").putExtra("item_id", "espn:soccer:1:HD")
                .putExtra("headers", headers).putExtra("live", true));
        awaitRequests(1);
        assertEquals("/live/index.m3u8 https://feed.example/", requests.get(0));
        assertTrue(texts(player).contains("Boca vs River"));
    }

    @Test
    public void playsTheFirstSportsSourceAndSwitchesToTheSecond() throws Exception {
        ArrayList<Bundle> sources = new ArrayList<>();
        sources.add(source("Servidor 1", base + "/one.m3u8", "https://one.example/"));
        sources.add(source("Servidor 2", base + "/two.m3u8", "https://two.example/"));
        sources.get(1).putString("drmApi", "00ff10:fbff0c");
        PlayerActivity player = start(new Intent().putExtra("url", base + "/one.m3u8")
                .putExtra("title", "Boca vs River").putExtra("event_id", "rb:7")
                .putExtra("live", true).putParcelableArrayListExtra("sports_sources", sources));
        awaitRequests(1);
        assertEquals("/one.m3u8 https://one.example/", requests.get(0));

        // chosen with the remote, as on a TV: the focus goes from button to button
        android.view.ViewRootImpl window = player.getWindow().getDecorView().getViewRootImpl();
        window.windowFocusChanged(true);
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                window.dispatchInputEvent(new KeyEvent(action, code));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        awaitRequests(2);
        assertEquals("/two.m3u8 https://two.example/", requests.get(1));
    }

    @Test
    @Config(qualifiers = "television")
    public void leftOpensTheLiveEventsOverlayOnceTheControlsHide() throws Exception {
        shadowOf((android.app.UiModeManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.UI_MODE_SERVICE))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        ArrayList<Bundle> sources = new ArrayList<>();
        sources.add(source("Servidor 1", base + "/one.m3u8", ""));
        PlayerActivity player = start(new Intent().putExtra("title", "Boca vs River").putExtra("event_id", "rb:7")
                .putExtra("live", true).putParcelableArrayListExtra("sports_sources", sources));
        awaitRequests(1);
        for (int i = 0; i < 40 && texts(player).contains("Boca vs River"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertFalse(texts(player), texts(player).contains("Boca vs River"));

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(texts(player), texts(player).contains("Eventos en vivo"));
    }

    @Test
    public void aScheduledEventWithoutSourcesShowsItsStart() {
        PlayerActivity player = start(new Intent().putExtra("url", "").putExtra("title", "Boca vs River")
                .putExtra("event_id", "rb:7").putExtra("event_start", "2030-05-01T18:30:00Z")
                .putExtra("live", true).putParcelableArrayListExtra("sports_sources", new ArrayList<Bundle>()));
        assertTrue(texts(player), texts(player).contains("El evento empieza el "));
        assertTrue(texts(player), texts(player).contains("2030"));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void backLeavesTheEventOnlyWhenPressedTwice() {
        PlayerActivity player = start(new Intent().putExtra("title", "Boca vs River").putExtra("event_id", "rb:7")
                .putParcelableArrayListExtra("sports_sources", new ArrayList<Bundle>()));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            player.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertFalse(player.isFinishing());
        assertEquals("Pulsa atrás otra vez para salir del evento", ShadowToast.getTextOfLatestToast());
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            player.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "television")
    public void anEngineThatCannotLoadLeavesTitleSourcesAndItsErrorAndLeftOpensTheLiveEvents() throws Exception {
        shadowOf((android.app.UiModeManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.UI_MODE_SERVICE))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        // What happens here without the stand-in's JVM classes: the engine's DexClassLoader finds no class.
        engineLoader(null);
        ArrayList<Bundle> sources = new ArrayList<>();
        sources.add(source("Servidor 1", base + "/one.m3u8", ""));
        PlayerActivity player = start(new Intent().putExtra("title", "Boca vs River").putExtra("event_id", "rb:7")
                .putExtra("live", true).putParcelableArrayListExtra("sports_sources", sources));
        String shown = texts(player);
        assertTrue(shown, shown.contains("Boca vs River") && shown.contains("Servidor 1")
                && shown.contains("No se pudo iniciar el reproductor: java.lang.ClassNotFoundException"));

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(texts(player), texts(player).contains("Eventos en vivo"));
    }

    private static void engineLoader(ClassLoader loader) throws Exception {
        Field field = RbPlaybackEngine.class.getDeclaredField("loader");
        field.setAccessible(true);
        field.set(null, loader);
    }

    private static PlayerActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static Bundle source(String name, String url, String referer) {
        Bundle source = new Bundle();
        source.putString("name", name);
        source.putString("url", url);
        Bundle headers = new Bundle();
        headers.putString("Referer", referer);
        source.putBundle("headers", headers);
        return source;
    }

    /** Waits for the engine's requests, then runs what it posted back to the main thread. */
    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 100 && requests.size() < count; i++) Thread.sleep(50);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, requests.size());
    }

    private static String texts(PlayerActivity player) {
        StringBuilder out = new StringBuilder();
        collect(player.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
