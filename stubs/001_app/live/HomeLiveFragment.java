/*
 * Stand-in for the host IPTV app's live page (not in the tree, can't be had): page 0 of the home pager, the live
 * channel list mLvChannelList inside the host's HomeLiveRootView, beside the category panel: the groups in mLvTab
 * and the categories in mLvCategory (layout fragment_home_live, categories from the array host_categories).
 * The channel list shows the current category of the host's channel repository (c8.f, which hands its lists to the
 * extra-channel hooks first), and the category's new list when c8.f stores one; choosing a row selects it there
 * (that list and the row's index in it) and plays its address through the host player's ExtraTvHlsPlayer, which
 * resolves the extra rows. Like the host's channel list, each row (number and name, layout item_channel) is sized by
 * TvNavigationFix.bindRow as group 1. Its preview surface mPlayerWindow shows the home's live player, which shows the
 * row chosen.
 */
package live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.elvolia.ExtraTvHlsPlayer;
import app.elvolia.TvNavigationFix;

import com.request.result.Channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.splash.LiveDataDispatcher;

import b8.a;
import b8.q0;

import com.main.ui.activity.HomeActivity;
import com.module.bean.CategoryBean;

import com.xuper.wiwyxuper.R;

public class HomeLiveFragment extends LiveDataDispatcher {
    private ExtraTvHlsPlayer player;
    private List<Channel> rows;
    private Runnable listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_live, container, false);
        List<CategoryBean> categories = new ArrayList<>();
        for (String row : getResources().getStringArray(R.array.host_categories)) {
            String[] field = row.split("\\|", -1);
            categories.add(new CategoryBean(categories.size() + 1, field[0], field[1], field[2],
                    Integer.parseInt(field[3])));
        }
        ((ListView) root.findViewById(R.id.mLvTab)).setAdapter(
                new q0(Arrays.asList(getResources().getStringArray(R.array.host_category_groups))));
        ((ListView) root.findViewById(R.id.mLvCategory)).setAdapter(new a(categories));
        c8.f.a.load();
        ListView channels = root.findViewById(R.id.mLvChannelList);
        show(channels, inflater);
        // A list stored for the category later (the hooks add rows once their lists arrive) is shown once the hooks
        // that store it are done with it.
        listener = () -> channels.post(() -> {
            if (getView() != null && c8.f.a.j(c8.f.a.m().getId()) != rows) show(channels, inflater);
        });
        c8.f.a.addListener(listener);
        channels.setOnItemClickListener((list, row, position, id) -> play(position));
        watch(channels);
        // The preview surface shows the home's live player (the host's live player lives in its home screen).
        View player = ((HomeActivity) requireActivity()).live().n7();
        if (player.getParent() != null) ((ViewGroup) player.getParent()).removeView(player);
        ((ViewGroup) root.findViewById(R.id.mPlayerWindow)).addView(player);
        return root;
    }

    /** Lists the current category's channels as c8.f holds them, keeping the row selected. */
    private void show(ListView channels, LayoutInflater inflater) {
        int selected = channels.getSelectedItemPosition();
        rows = c8.f.a.j(c8.f.a.m().getId());
        channels.setAdapter(new ArrayAdapter<Channel>(inflater.getContext(), R.layout.item_channel, rows) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) row = inflater.inflate(R.layout.item_channel, parent, false);
                ((TextView) row.findViewById(R.id.mTvNumber)).setText(String.valueOf(getItem(position).getChannelNumber()));
                ((TextView) row.findViewById(R.id.mTvChannelName)).setText(getItem(position).getShowChannelName());
                TvNavigationFix.bindRow(row, 1);
                return row;
            }
        });
        if (selected >= 0) channels.setSelection(selected);
    }

    private void play(int position) {
        c8.f.a.M();
        c8.f.a.f0(rows);
        c8.f.a.e0(position);
        c8.f.a.d0(null);
        HomeActivity home = (HomeActivity) requireActivity();
        home.live().Nb();
        home.live().ua();
        Channel channel = c8.f.a.w();
        if (channel == null || channel.getLiveAddressList().isEmpty()) return;
        if (player == null) {
            player = new ExtraTvHlsPlayer(requireContext(), new ExtraTvHlsPlayer.Events() {
                @Override
                public void opening(String url, Map<String, String> headers) {
                    Toast.makeText(requireContext(), c8.f.a.w().getShowChannelName(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failed(Throwable error) {
                    Toast.makeText(requireContext(), "No se pudo reproducir el canal", Toast.LENGTH_SHORT).show();
                }
            });
        }
        player.open(channel.getLiveAddressList().get(0).getUrl(), new HashMap<>());
    }

    @Override
    public void onDestroyView() {
        c8.f.a.removeListener(listener);
        if (player != null) player.release();
        player = null;
        super.onDestroyView();
    }
}
