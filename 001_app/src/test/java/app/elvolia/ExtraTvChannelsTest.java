package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.main.ui.activity.HomeActivity;
import com.request.result.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The host's sports category delivered through the extra-channel hooks, as the host home lists it. */
@RunWith(RobolectricTestRunner.class)
public class ExtraTvChannelsTest {
    @Test
    public void sportsCategoryShowsTheExtraRowsAfterTheHostsInTheCodesOrder() {
        // A second start in the same process: the first home's live player made all the host's channels current.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListAdapter adapter = ((ListView) home.findViewById(com.xuper.wiwyxuper.R.id.mLvChannelList)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Channel channel = (Channel) adapter.getItem(i);
            rows.add(channel.getChannelNumber() + "  " + channel.getShowChannelName());
        }
        // the LTScores rows (names marked *) follow once an earlier test has had their live list
        rows.removeIf(row -> row.endsWith("*"));
        assertEquals(List.of("1  TUDN", "2  Fox Sports", "3  Canal 5 Deportes"), rows.subList(0, 3));
        // ESPN 1-7 took numbers 4-10 and were hidden again; TvPlus follows them.
        assertEquals("11  Bein Sports Xtra", rows.get(3));
        for (String row : rows) assertTrue(row, !row.matches("([4-9]|10) .*"));
        int previous = 3;
        for (String row : new String[] {"36  ESPN Deportes", "37  BUDTV SPORTS 1", "39  Sky Sports 1", "87  ESPN MX",
                "88  ESPN New"}) {
            assertTrue(row + " in " + rows, rows.indexOf(row) > previous);
            previous = rows.indexOf(row);
        }
        assertEquals("108  TUDN MX New", rows.get(rows.size() - 1));
    }

    @Test
    public void mobileCinemaListGetsTheExtraChannelsNumberedAfterItsOwnRows() {
        c8.f.a.load();
        // The host's mobile list request for "Cine y Series", which its TV path already extended.
        JrFlixCinemaCategory.beginMobile(3);
        List<?> cinema = JrFlixCinemaCategory.finishMobile(c8.f.a.j(3));
        List<String> rows = new ArrayList<>();
        for (Object row : cinema) rows.add(((Channel) row).getChannelNumber() + "  " + ((Channel) row).getShowChannelName());
        // The host's rows and Tvlokura's cinema rows, then the two extras numbered after them.
        int size = rows.size();
        assertEquals(List.of("6  Cine Clásico", "7  Series Plus"), rows.subList(0, 2));
        assertEquals(List.of((size - 1) + "  SPACE HD", size + "  Universal Premier"), rows.subList(size - 2, size));
        String address = ((Channel) cinema.get(size - 2)).getLiveAddressList().get(0).getUrl();
        assertTrue(address, address.startsWith("http://live.btv.mx:9000/hls/budtvline/"));
        assertTrue(c8.f.a.j(3) != cinema);
    }
}
