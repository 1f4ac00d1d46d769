package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.request.result.Category;
import com.request.result.Channel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's stored categories are saved by code, one that comes back empty is rebuilt from the full list, and the
 * sports category takes the LTScores channels of each new live list.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeTvCategoryCacheTest {
    private static List<String> codes(List<Channel> rows) {
        List<String> codes = new ArrayList<>();
        for (Channel row : rows) codes.add(row.getChannelCode());
        return codes;
    }

    @Test
    public void anEmptiedCategoryIsRebuiltFromItsSavedRows() throws Exception {
        c8.f.a.load();
        // the host stores its "Cine y Series" list again, which saves its rows
        c8.f.a.N(3, c8.f.a.j(3));
        // rows the host's full list holds come back; the hooks' extra rows return as the category loads
        List<String> stored = codes(c8.f.a.j(3));
        stored.retainAll(codes(c8.f.a.i()));
        for (int i = 0; i < 100 && xa.k.a.f("wiwy-category-v1-3") == null; i++) Thread.sleep(50L);
        assertNotNull(xa.k.a.f("wiwy-category-v1-3"));

        c8.f.a.N(3, new ArrayList<>());
        NativeTvCategoryCache.warm(List.of(new Category(3, "Cine y Series", "Movies and Series", "cine")));
        for (int i = 0; i < 100 && c8.f.a.j(3).isEmpty(); i++) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(stored, codes(c8.f.a.j(3)));
    }

    @Test
    public void theSportsCategoryTakesTheChannelsOfANewLtscoresLiveList() throws Exception {
        c8.f.a.load();
        LtscoresTvChannels.update(new JSONArray("[{\"id\":\"cc-1\",\"name\":\"Canal Caracol\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes(c8.f.a.j(c8.f.a.o())).contains("wx-ltscores-tv-caracol"));
    }
}
