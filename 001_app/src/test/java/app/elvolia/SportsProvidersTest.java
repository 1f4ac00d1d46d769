package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.LtscoresStandIn;
import standin.RbtvStandIn;
import standin.StandIns;
import standin.WiwySportsStandIn;

/** The three sports servers' clients against their stand-ins, and the catalog that joins them. */
@RunWith(RobolectricTestRunner.class)
public class SportsProvidersTest {
    private StandIns server;

    @Before
    public void startServers() throws Exception {
        server = StandIns.start()
                .serve(new RbtvStandIn(data("rbtv.json").getJSONArray("events"), 3, 1), RbtvStandIn.HOSTS)
                .serve(new WiwySportsStandIn(data("wiwy.json")), WiwySportsStandIn.HOSTS)
                .serve(new LtscoresStandIn(data("ltscores.json")), LtscoresStandIn.HOSTS);
    }

    @After
    public void stopServers() throws Exception {
        server.close();
        Thread.sleep(Math.max(0L, RbClient.retryAfterMillis()));
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(StandIns.read(new File("src/test/resources/sports/" + name)));
    }

    @Test
    public void mergesBothCatalogsAndListsTheServersOfEachSide() throws Exception {
        List<SportsEvent> merged = SportsCatalogRecovery.merge(RbClient.load("football", ""),
                WiwySportCatalog.loadEvents(), "football");
        assertEquals(3, merged.size());
        SportsEvent rivera = merged.get(0);
        assertEquals("rb:11", rivera.id);
        assertEquals("ws:77", rivera.server2EventId);
        assertEquals("Servidor 1 · Servidor 2", SportsEventSources.tournamentLabel(rivera));
        assertEquals("ws:78", merged.get(2).id);

        SportsEvent found = SportsCatalogRecovery.resolveServerStreams(rivera);
        SportsEventSources.prioritize(found.sources);
        assertEquals(2, found.sources.size());
        assertEquals("Vix Deportes", found.sources.get(0).name);
        assertEquals(901L, found.sources.get(1).rbStreamId);
        assertEquals("https://www.rbtv.example/", found.sources.get(1).headers.get("Referer"));

        // For a failed primary load, the list the background refresh published stands in.
        SportsCatalogRecovery.publishBackgroundSport("basketball", RbClient.load("basketball", ""));
        assertEquals("rb:13", SportsCatalogRecovery.merge(null, null, "basketball").get(0).id);
    }

    @Test
    public void rateLimitStartsACooldownThatLoadHonoursWithoutAsking() throws Exception {
        for (int i = 0; i < 3; i++) RbClient.load("all", "");
        assertThrows(RbClient.RateLimitException.class, () -> RbClient.load("all", ""));
        long wait = RbClient.retryAfterMillis();
        assertTrue(String.valueOf(wait), wait > 0L && wait <= 1_000L);
        assertThrows(RbClient.RateLimitException.class, () -> RbClient.load("football", ""));
        assertEquals(3, RbClient.cachedEvents("all", "").size());
        Thread.sleep(wait + 50L);
        assertEquals(2, RbClient.load("football", "").size());
    }

    @Test
    public void ltscoresEventsJoinTheLiveCatalogAndResolveTheirChannels() throws Exception {
        LtscoresSportsEvents.start();
        for (int i = 0; i < 100 && LtscoresSportsEvents.cachedEvents("hockey").isEmpty(); i++) Thread.sleep(50L);
        List<SportsEvent> live = SportsCatalogRecovery.merge(RbClient.load("all", ""), null, "live");
        SportsEvent hockey = null;
        for (SportsEvent event : live) if (event.id.equals("lt:5501")) hockey = event;
        assertEquals("Servidor 3", hockey.serverLabel);
        SportsEvent found = SportsCatalogRecovery.resolveServerStreams(hockey);
        assertEquals("https://live.ltscores.example/ch-7/index.m3u8", found.sources.get(0).url);
        assertEquals("LTScores/2.0", found.sources.get(0).headers.get("User-Agent"));
    }
}
