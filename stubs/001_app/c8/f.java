/*
 * Stand-in for the host IPTV app's live channel repository (minified c8.f; not in the tree, can't be had). It holds
 * the host's own small catalog (categories and their channels; the real one comes from the host's portal) and, like
 * the host's patched repository, hands each delivered list to app.elvolia's hooks: the categories to
 * ExtraTvCategories.categories and NativeTvCategoryCache.warm, each category's channels to ExtraTvChannels.append,
 * then stores each list through N (which hands it to NativeTvCategoryCache.remember) and reports it stored
 * (NativeTvCategoryCache.catalogStored). Members app.elvolia calls:
 * a (the instance), i() all channels, j(id) a category's list, N(id, list) stores it, o() the sports category id,
 * m() the current category,
 * w() the current channel, y() the current list, and the selection steps M(), f0(list), e0(index), d0(channel);
 * s() whether channels keep fixed numbers (VoiceSearch; here they are numbered by position). The live page listens
 * for stored lists (addListener/removeListener) to show a category's new list, as the host's list observers do.
 */
package c8;

import android.util.Log;

import com.request.result.Category;
import com.request.result.Channel;
import com.request.result.LiveAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {
    public static final f a = new f();
    private static final int SPORTS = 1;
    private final List<Category> categories = new ArrayList<>();
    private final List<Channel> all = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, List<Channel>> lists = new LinkedHashMap<>();
    private Category category;
    private List<Channel> current = new ArrayList<>();
    private int selection;
    private Channel channel;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /** Loads the host catalog once and delivers it through the hooks; the sports category becomes current. */
    public synchronized void load() {
        if (!categories.isEmpty()) return;
        String[][] rows = {
                {"1", "Deportes", "Sports", "deportes", "TUDN|Fox Sports|Canal 5 Deportes"},
                {"2", "Noticias", "News", "noticias", "Noticias 24|Canal Once"},
                {"3", "Cine y Series", "Movies and Series", "cine", "Cine Clásico|Series Plus"},
                {"6718", "Adultos", "Adults", "adultos", "Noche"}};
        int number = 0;
        for (String[] row : rows) {
            Category item = new Category(Integer.parseInt(row[0]), row[1], row[2], row[3]);
            categories.add(item);
            List<Channel> channels = Collections.synchronizedList(new ArrayList<>());
            for (String name : row[4].split("\\|")) {
                number++;
                String code = "host-" + number;
                List<LiveAddress> addresses = new ArrayList<>();
                addresses.add(new LiveAddress("https://live.host.example/" + code + "/index.m3u8", "cdn", "720",
                        "", "hls", row[3]));
                Channel channel = new Channel(code, name, name, number, Integer.toString(number), name,
                        "https://img.wiwyxuper.example/channels/" + code + ".png", "hls",
                        "", "live", "720", addresses, false, false, row[3], new ArrayList<>(), "");
                channels.add(channel);
                all.add(channel);
            }
            lists.put(item.getId(), channels);
        }
        app.elvolia.ExtraTvCategories.categories(categories);
        app.elvolia.NativeTvCategoryCache.warm(categories);
        for (Category item : categories) {
            app.elvolia.ExtraTvChannels.append(item.getId(), j(item.getId()));
            N(item.getId(), j(item.getId()));
            app.elvolia.NativeTvCategoryCache.catalogStored(item.getId());
        }
        category = categories.get(0);
        current = j(SPORTS);
        Log.i("HostStandIn", "Live catalog delivered: " + current.size() + " sports rows");
    }

    public List<Channel> i() { return all; }
    public List<Channel> j(int id) { return lists.get(id); }
    public int o() { return SPORTS; }
    public Category m() { return category; }
    public Channel w() { return channel; }
    public List<Channel> y() { return current; }
    public boolean s() { return false; }

    public void N(int id, List<Channel> list) {
        lists.put(id, list);
        app.elvolia.NativeTvCategoryCache.remember(id, list);
        for (Runnable listener : listeners) listener.run();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void M() {
        selection = -1;
    }

    public void f0(List<Channel> list) {
        current = list;
    }

    public void e0(int index) {
        selection = index;
    }

    /** Confirms the selection: the given channel, or with null the one at the selected index. */
    public void d0(Channel chosen) {
        channel = chosen != null ? chosen : selection >= 0 && selection < current.size() ? current.get(selection) : null;
    }
}
