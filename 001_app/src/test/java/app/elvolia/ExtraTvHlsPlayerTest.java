package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BtvStandIn;
import standin.CristalStandIn;
import standin.EasyPlayStandIn;
import standin.HinchagramStandIn;
import standin.LtscoresStandIn;
import standin.RqTvStandIn;
import standin.StandIns;
import standin.TvPlusStandIn;
import standin.TvlokuraCatalogStandIn;
import standin.WiwySportsStandIn;

/** Extra TV rows played through ExtraTvHlsPlayer: each resolver family against its stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class ExtraTvHlsPlayerTest {
    private StandIns server;
    private final List<String> opened = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> openedHeaders = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
    private ExtraTvHlsPlayer player;

    @Before
    public void start() throws Exception {
        media3(true);
        server = StandIns.start()
                .serve(new BtvStandIn(new JSONArray("[\"wx-jrflix-sports-1\"]")), BtvStandIn.HOSTS)
                .serve(new CristalStandIn(new JSONArray("[\"espn2\",\"espnmx\"]")), CristalStandIn.HOSTS)
                .serve(new TvPlusStandIn(new JSONArray("[\"liga1\",\"tudn\"]")), TvPlusStandIn.HOSTS)
                .serve(new HinchagramStandIn(new JSONArray("[{\"id\":\"126\",\"nombre\":\"ESPN\"}]")),
                        HinchagramStandIn.HOSTS)
                .serve(new TvlokuraCatalogStandIn(new JSONArray("[\"ESPNPremium.ar\"]")), TvlokuraCatalogStandIn.HOSTS)
                .serve(new LtscoresStandIn(new JSONObject("{\"events\":[{\"id\":\"5501\",\"sport\":\"hockey\",\"home\":\"Lobos\",\"away\":\"Osos\","
                        // the live list SportsProvidersTest reads too, which may find it loaded by this test
                        + "\"status\":\"live\",\"startTime\":\"+0T00:20:00Z\",\"channels\":[\"ch-7\"]}],\"channels\":[{\"id\":\"ch-9\","
                        + "\"name\":\"TUDN MX\",\"link\":{\"url\":\"https://catalog.example/live/ESPNPremium.ar/"
                        + "index.m3u8\",\"userAgent\":\"LTScores/2.0\",\"referer\":\"https://ltscores.example/\"}}]}")),
                        LtscoresStandIn.HOSTS)
                .serve(new WiwySportsStandIn(new JSONObject("{\"events\":[],\"channels\":[{\"name\":\"ESPN Deportes HD\","
                        + "\"links\":[{\"url\":\"https://la18hd.su/live/espn9/index.m3u8\"},{\"url\":"
                        + "\"https://la18hd.su/live/espn2/index.m3u8\",\"headers\":{\"Referer\":\"https://la18hd.su/\"}}]}]}")),
                        WiwySportsStandIn.HOSTS);
        player = new ExtraTvHlsPlayer(RuntimeEnvironment.getApplication(), new ExtraTvHlsPlayer.Events() {
            @Override
            public void opening(String url, Map<String, String> headers) {
                opened.add(url);
                openedHeaders.add(headers);
            }

            @Override
            public void failed(Throwable error) {
                failures.add(error);
            }
        });
    }

    @After
    public void stop() throws Exception {
        player.release();
        server.close();
        media3(false);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The engine reports READY: the stream and its first segment were read. */
    private boolean ready() {
        return ReflectionHelpers.<Boolean>getField(player, "prepared");
    }

    @Test
    public void jrFlixRowGetsAFreshSourceAndOneMoreAfterANetworkFailure() throws Exception {
        String row = JrFlixCatalog.urlForCode("wx-jrflix-sports-1");
        assertEquals("http://live.btv.mx:9000/hls/budtvline/pending/wx-jrflix-sports-1.m3u8", row);
        player.open(row, Collections.singletonMap("User-Agent", "WiwyXuper"));
        await(() -> opened.size() == 1);
        String first = opened.get(0);
        assertTrue(first, first.matches("http://live\\.btv\\.mx:9000/hls/budtvline/live/wx-jrflix-sports-1/\\d+/index\\.m3u8"));
        assertEquals("WiwyXuper", openedHeaders.get(0).get("User-Agent"));
        await(this::ready);
        // The fresh source now stands for the channel's code.
        assertEquals("wx-jrflix-sports-1", JrFlixRemoteConfig.codeForUrl(first));

        assertTrue(JrFlixPlayback.recover(player, new RuntimeException(new IOException("reset"))));
        await(() -> opened.size() == 2);
        assertNotEquals(first, opened.get(1));
        // Only one refresh per selection.
        assertEquals(false, JrFlixPlayback.recover(player, new IOException("reset")));
    }

    @Test
    public void cristalRowIsScrapedFromItsViewerPageWithTheReferer() throws Exception {
        player.open(ExtraTvChannels.urlForCode("wx-cristal-espn-espnmx"), null);
        await(() -> opened.size() == 1);
        assertEquals("https://tvf90.com/live/espnmx/index.m3u8", opened.get(0));
        assertEquals("Mozilla/5.0 (X11; Linux x86_64)", openedHeaders.get(0).get("User-Agent"));
        await(this::ready);
    }

    @Test
    public void cristalStreamOffTheAirIsReportedThroughTheErrorPath() throws Exception {
        player.open(ExtraTvChannels.urlForCode("wx-cristal-espn-espn5"), null);
        await(() -> !failures.isEmpty());
        assertEquals("Resolver has no HLS source", failures.get(0).getMessage());
        assertTrue(opened.isEmpty());
    }

    @Test
    public void tvPlusRowResolvesThroughItsOptionAndStreamPages() throws Exception {
        player.open(ExtraTvChannels.urlForCode("wx-tvplus-sport-4"), null);
        await(() -> opened.size() == 1);
        assertTrue(opened.get(0), opened.get(0).startsWith("https://deportes.ksdjugfssddeports.com/playlist/2/index.m3u8?token="));
        assertEquals("https://deportes.ksdjugfssddeports.com/stream.php?canal=tudn&target=1&sig=",
                openedHeaders.get(0).get("Referer").replaceFirst("[0-9a-f]{64}$", ""));
        await(this::ready);
    }

    @Test
    public void astraRowPlaysThroughItsEmbedPageWithTheSessionCookie() throws Exception {
        player.open(ExtraTvChannels.urlForCode("wx-astra-126"), null);
        await(() -> opened.size() == 1);
        assertEquals("https://hinchagram.xyz/hls/126/index.m3u8", opened.get(0));
        Map<String, String> headers = openedHeaders.get(0);
        assertEquals("Astroman", headers.get("User-Agent"));
        assertEquals("https://hinchagram.xyz", headers.get("Origin"));
        assertTrue(headers.get("Cookie"), headers.get("Cookie").startsWith("hg_session="));
        await(this::ready);
    }

    @Test
    public void astraRowWhosePlaylistFailsIsResolvedAgainThreeTimesThenReported() throws Exception {
        HinchagramStandIn site = new HinchagramStandIn(new JSONArray("[{\"id\":\"126\",\"nombre\":\"ESPN\"}]"));
        // The embed page still answers, but the playlist it names is gone.
        server.serve(exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/hls/")) StandIns.send(exchange, 404, "text/plain", "gone");
            else site.handle(exchange);
        }, HinchagramStandIn.HOSTS);
        player.open(ExtraTvChannels.urlForCode("wx-astra-126"), null);
        await(() -> !failures.isEmpty());
        assertEquals(4, opened.size());
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS", failures.get(0).getMessage());
    }

    @Test
    public void ltscoresRowPlaysTheLinkTheServerGivesForItsLiveListChannel() throws Exception {
        LtscoresSportsEvents.start();
        String row = ExtraTvChannels.urlForCode("wx-ltscores-tv-tudn-mx");
        player.open(row, null);
        await(() -> {
            // Until the live list has named the channel, the row has no link and plays its own address.
            if (!opened.contains(row)) return !opened.isEmpty();
            opened.clear();
            openedHeaders.clear();
            LtscoresSportsEvents.start();
            player.open(row, null);
            return false;
        });
        assertEquals("https://catalog.example/live/ESPNPremium.ar/index.m3u8", opened.get(0));
        assertEquals("LTScores/2.0", openedHeaders.get(0).get("User-Agent"));
        assertEquals("https://ltscores.example/", openedHeaders.get(0).get("Referer"));
        await(this::ready);
    }

    @Test
    public void tvlokuraRowPlaysItsCatalogStream() throws Exception {
        player.open(ExtraTvChannels.urlForCode("wx-tvplus-sport-4"), null);
        await(this::ready);
        player.open(ExtraTvChannels.urlForCode("wx-tvlokura-espn-premium"), null);
        await(() -> opened.size() == 2);
        assertEquals("https://catalog.example/live/ESPNPremium.ar/index.m3u8", opened.get(1));
        await(this::ready);
        // the host player's hook capped the placeholder channel's video when it opened, after a TvPlus channel
        Object limit = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "primeTrackSelector"), "parameters");
        assertEquals(1080, (int) ReflectionHelpers.<Integer>getField(limit, "maxVideoHeight"));
    }

    @Test
    public void espnDeportesRowPlaysTheFirstCatalogSourceThatAnswersAPlaylist() throws Exception {
        player.open(ExtraTvChannels.ESPN_DEPORTES_URL, null);
        await(() -> opened.size() == 1);
        assertEquals("https://la18hd.su/live/espn2/index.m3u8", opened.get(0));
        assertEquals("https://la18hd.su/", openedHeaders.get(0).get("Referer"));
        await(this::ready);
    }

    @Test
    public void rqTvStreamThatRendersNoFrameIsReopenedOnceThenReported() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        RqTvStandIn resolver = new RqTvStandIn(new JSONArray("[\"MDMxIExBVDogRVNQTg==\"]"));
        server.serve(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            resolver.handle(exchange);
        }, RqTvStandIn.HOSTS);
        player.setSurface(new Surface(new SurfaceTexture(0)));
        String row = ExtraTvChannels.urlForCode("wx-rqtvplus-031");
        player.open(row, Collections.singletonMap("User-Agent", "WiwyXuper"));
        await(() -> asked.size() == 2);
        assertEquals(row, opened.get(0));
        assertEquals("/streams/rqtvpro.php", asked.get(0));
        // The stand-in decodes nothing, so no frame comes: after five seconds without bytes the channel is
        // reopened once...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> asked.size() == 4);
        assertTrue(failures.isEmpty());
        // ...and the first-frame limit then ends it through the error path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals("RQTVPLUS did not render after reopening the channel", failures.get(0).getMessage());
    }

    @Test
    public void easyPlayRowPlaysItsLeasedPanelStreamUntilTheSessionIsClosed() throws Exception {
        server.serve(new EasyPlayStandIn(new JSONArray("[{\"category_id\":\"12\",\"category_name\":\"Mexico\","
                + "\"streams\":[{\"stream_id\":\"1204\",\"name\":\"MX: TDN FHD\"},"
                + "{\"stream_id\":\"1205\",\"name\":\"MX: ESPN HD\"}]}]")), EasyPlayStandIn.HOSTS);
        player.open(EasyPlayClient.catalogUrl("wx-easyplay-tudn"), null);
        await(() -> opened.size() == 1);
        String stream = opened.get(0);
        assertTrue(stream, stream.matches("http://xtream\\.easyplay\\.example/live/\\w+/\\w+/1204\\.m3u8"));
        assertTrue(openedHeaders.get(0).get("User-Agent").startsWith("EasyPlay-LiveTV/1.0 session="));
        assertEquals(200, status(stream));
        await(this::ready);
        // Closing the player releases the lease, and with it the panel login.
        player.release();
        await(() -> status(stream) == 401);
    }

    private static int status(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * A dex archive cannot be loaded on the JVM: the engine gets the loader it would have made over the Media3
     * stand-in's classes, which the build compiles into target/rqtv-media3 before it dexes them.
     */
    private static void media3(boolean loaded) throws Exception {
        java.lang.reflect.Field field = RbPlaybackEngine.class.getDeclaredField("media3Loader");
        field.setAccessible(true);
        field.set(null, loaded ? new URLClassLoader(new URL[]{new File("target/rqtv-media3").toURI().toURL()},
                ExtraTvHlsPlayerTest.class.getClassLoader()) : null);
    }
}
