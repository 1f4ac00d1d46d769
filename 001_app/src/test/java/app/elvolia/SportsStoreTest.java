package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** The feed storage job: a feed imported through SportsStore is parsed, kept on disk and read back. */
@RunWith(RobolectricTestRunner.class)
public class SportsStoreTest {
    private static String feed(String name) throws IOException {
        try (InputStream in = SportsStoreTest.class.getResourceAsStream("/feeds/" + name)) {
            return SportsStore.readText(in);
        }
    }

    @Test
    public void jsonFeedIsStoredAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SportsStore(context).importText(feed("events.json"));

        List<SportsEvent> events = new SportsStore(context).load();
        assertEquals(3, events.size());
        SportsEvent first = events.get(0);
        assertEquals("Rivera FC", first.home);
        assertEquals("live", first.status);
        assertEquals("https://streams.test/ev-1/index.m3u8", first.sources.get(0).url);
        assertEquals("https://streams.test/", first.sources.get(0).headers.get("Referer"));
        assertEquals("55%", first.stats.get(0).home);
        assertEquals("scheduled", events.get(1).status);
        assertEquals("Catálogo importado", new SportsStore(context).getCatalogLabel());
    }

    @Test
    public void m3uFeedBecomesLiveChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SportsStore(context).importText(feed("events.m3u"));

        List<SportsEvent> events = new SportsStore(context).load();
        assertEquals(2, events.size());
        assertEquals("canal-uno", events.get(0).id);
        assertEquals("Deportes", events.get(0).league);
        assertEquals("https://canal.test/", events.get(0).sources.get(0).headers.get("Referer"));
        assertEquals("m3u-2", events.get(1).id);
        assertEquals("live", events.get(1).status);
    }

    @Test
    public void malformedFeedIsRejectedAndKeepsTheStoredOne() throws Exception {
        SportsStore store = new SportsStore(RuntimeEnvironment.getApplication());
        store.importText(feed("events.json"));

        assertThrows(IllegalArgumentException.class, () -> store.importText("[{\"id\":\"x\"}]"));
        assertThrows(IllegalArgumentException.class, () -> store.importText("[] trailing"));
        assertThrows(IllegalArgumentException.class,
                () -> store.importText("#EXTM3U\n#EXTINF:-1,Sin URL\n"));
        assertEquals(3, store.load().size());
    }
}
