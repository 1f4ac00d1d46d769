/*
 * Stand-in for the host IPTV app's home screen, which is not in the tree and can't be had. app.elvolia recognises it
 * by class name (PrimeViewStartupProvider attaches StartupLoading to it) and finds its views by id name: the header
 * bar with the bell mImgMessage, the section menu mGridTab (one item_tab_recyclerview row per section), and the
 * section pager mViewPager holding the live page: preview surface mPlayerWindow, its logo cover mIvLogoCover and the
 * channel list mLvChannelList (layout activity_home). Like the host, it hands every key to the hook
 * StartupLoading.dispatch first, called by name as WelcomeActivity.hook does. Like the host's patched menu, it
 * forwards the section under focus to EventsNavigation.preview and a chosen section to nativeSectionSelected
 * (section 7 is the sports panel), keys to EventsNavigation.dispatch and activity results to activityResult.
 * The live page lists the current category of the host's channel repository (c8.f, which hands its lists to the
 * extra-channel hooks first); choosing a row selects it there and plays its address through the host player's
 * ExtraTvHlsPlayer, which resolves the extra rows.
 */
package com.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.request.result.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.elvolia.EventsNavigation;
import app.elvolia.ExtraTvHlsPlayer;

import com.interactive.brasiliptv.ui.activity.WelcomeActivity;
import com.xuper.wiwyxuper.R;

public class HomeActivity extends Activity {
    private ExtraTvHlsPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewGroup sections = findViewById(R.id.mGridTab);
        String[] titles = getResources().getStringArray(R.array.host_tabs);
        for (int i = 0; i < titles.length; i++) {
            int section = i;
            View tab = getLayoutInflater().inflate(R.layout.item_tab_recyclerview, sections, false);
            ((TextView) tab.findViewById(R.id.mTextTitle)).setText(titles[i]);
            tab.setFocusableInTouchMode(true);
            tab.setOnFocusChangeListener((view, focused) -> {
                if (focused) EventsNavigation.preview(this, section, true);
            });
            tab.setOnClickListener(view -> EventsNavigation.nativeSectionSelected(this, section));
            sections.addView(tab);
        }
        sections.getChildAt(0).requestFocus();
        c8.f.a.load();
        List<String> rows = new ArrayList<>();
        for (Channel channel : c8.f.a.y()) rows.add(channel.getChannelNumber() + "  " + channel.getShowChannelName());
        ListView channels = findViewById(R.id.mLvChannelList);
        channels.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        channels.setOnItemClickListener((list, row, position, id) -> play(position));
    }

    private void play(int position) {
        c8.f.a.M();
        c8.f.a.f0(c8.f.a.y());
        c8.f.a.e0(position);
        c8.f.a.d0(null);
        Channel channel = c8.f.a.w();
        if (channel == null || channel.getLiveAddressList().isEmpty()) return;
        if (player == null) {
            player = new ExtraTvHlsPlayer(this, new ExtraTvHlsPlayer.Events() {
                @Override
                public void opening(String url, Map<String, String> headers) {
                    Toast.makeText(HomeActivity.this, c8.f.a.w().getShowChannelName(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void failed(Throwable error) {
                    Toast.makeText(HomeActivity.this, "No se pudo reproducir el canal", Toast.LENGTH_SHORT).show();
                }
            });
        }
        player.open(channel.getLiveAddressList().get(0).getUrl(), new HashMap<>());
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventsNavigation.activityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Boolean.TRUE.equals(WelcomeActivity.hook("app.elvolia.StartupLoading", "dispatch", this, event))) {
            return true;
        }
        if (EventsNavigation.dispatch(this, event)) return true;
        return super.dispatchKeyEvent(event);
    }
}
