package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;

import standin.EspnStandIn;
import standin.StandIns;

/** ScoreboardFeed against the ESPN stand-in on loopback, reached by the real host name. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardFeedTest {
    private StandIns server;

    @Before
    public void startServer() throws Exception {
        server = StandIns.start().serve(new EspnStandIn(new File("src/test/resources/espn/events.json")),
                EspnStandIn.HOSTS);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void loadsTheMatchesOfTheAskedSportAndDayThenTheirDetails() throws Exception {
        List<SportsEvent> events = ScoreboardFeed.load("football", "20260301");
        assertEquals(2, events.size());
        SportsEvent first = events.get(0);
        assertEquals("espn:football:501", first.id);
        assertEquals("Rivera FC", first.home);
        assertEquals("2", first.homeScore);
        assertEquals("finished", first.status);
        assertEquals("live", events.get(1).status);
        assertEquals(1, ScoreboardFeed.load("basketball", "20260301").size());

        SportsEvent detailed = ScoreboardFeed.details(first);
        assertEquals("9 · Juan Pérez · Forward · Titular", detailed.homeLineup.get(0));
        assertEquals("18 · Iván Soto · Forward · Suplente", detailed.homeLineup.get(1));
        assertEquals("Tiros", detailed.stats.get(0).label);
        assertEquals("4", detailed.stats.get(0).away);
    }

    @Test
    public void unknownSportAndUnknownMatchAreReported() {
        IOException sport = assertThrows(IOException.class, () -> ScoreboardFeed.load("cricket", "20260301"));
        assertEquals("Deporte sin fuente pública configurada: cricket", sport.getMessage());
        SportsEvent missing = new SportsEvent();
        missing.sport = "football";
        missing.id = "espn:football:999";
        IOException match = assertThrows(IOException.class, () -> ScoreboardFeed.details(missing));
        assertTrue(match.getMessage(), match.getMessage().contains("404"));
    }
}
