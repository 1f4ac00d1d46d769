/*
 * Stand-in for the host IPTV app's live channel catalog (c8.f), which is not in the tree. app.elvolia finds its
 * singleton by reflection (a static field of its own type) and uses: i() every channel ("Todos"), y() the list being
 * zapped, w() the selected channel, s() whether channels keep fixed numbers, and the selection sequence M(), f0(list),
 * e0(position), d0(channel or null for the one at that position). The rows come from the host's channel list
 * (string array host_live_channels, "number name" per item).
 */
package c8;

import android.content.Context;

import com.request.result.Channel;
import com.xuper.wiwyxuper.R;

import java.util.ArrayList;
import java.util.List;

public class f {
    public static final f a = new f();

    private final ArrayList<Channel> all = new ArrayList<>();
    private List<Channel> list = all;
    private int position = -1;
    private Channel selected;

    public synchronized void load(Context context) {
        if (all.isEmpty()) for (String row : context.getResources().getStringArray(R.array.host_live_channels)) {
            String[] parts = row.split(" ", 2);
            all.add(new Channel("ch" + parts[0], parts[1], Integer.parseInt(parts[0]), ""));
        }
        // Each start of the host plays the first channel.
        f0(all);
        e0(0);
        d0(null);
    }

    public List<Channel> i() { return all; }

    public List<Channel> y() { return list; }

    public Channel w() { return selected; }

    public boolean s() { return false; }

    public void M() { position = -1; }

    @SuppressWarnings("unchecked")
    public void f0(List<?> channels) { list = (List<Channel>) channels; }

    public void e0(int index) { position = index; }

    public void d0(Channel channel) {
        selected = channel != null ? channel : list.get(position);
    }
}
