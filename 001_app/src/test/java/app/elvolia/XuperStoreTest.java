package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalog comes from the bundled xuper.json until one is imported, which a later store reads back. */
@RunWith(RobolectricTestRunner.class)
public class XuperStoreTest {
    @Test
    public void bundledCatalogUntilOneIsImported() throws Exception {
        XuperStore store = new XuperStore(RuntimeEnvironment.getApplication());
        assertTrue(store.load().isEmpty());
        assertEquals("Catálogo Xuper sin configurar", store.getCatalogLabel());

        store.importText("#EXTM3U\n#EXTINF:-1,Canal Uno\nhttps://live.example/uno.m3u8\n");
        XuperStore again = new XuperStore(RuntimeEnvironment.getApplication());
        XuperItem item = again.load().get(0);
        assertEquals("Canal Uno", item.title);
        assertEquals("https://live.example/uno.m3u8", item.sources.get(0).url);
        assertEquals("Catálogo importado", again.getCatalogLabel());
    }
}
