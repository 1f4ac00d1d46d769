/*
 * Stand-in for the host IPTV app's full-screen live player screen, which is not in the tree and can't be had. It
 * holds only what the app.elvolia hooks reach by name: field O (A0 the player fragment on screen, E0 full screen),
 * r5 the observer of its server-list requests (which stores the servers in cc.h0), and its live search panel. Like
 * the host, it loads the channel catalog c8.f, gives keys to VoiceSearch (the search panel's keys, or the OK
 * shortcut) and then to the player fragment; the search key opens the search panel and back closes it.
 */
package com.main.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.elvolia.VoiceSearch;

import c8.f;

import com.main.ui.fragment.LivePlayerFragment;
import com.module.view.SearchLiveRootView;

import java.util.List;

import qb.s0;

public class LivePlayerActivity extends Activity {
    public static final class Common {
        Object A0;
        Boolean E0 = true;
    }

    final Common O = new Common();
    public LivePlayerFragment fragment;
    public SearchLiveRootView search;

    /** The observer of the server-list requests, shared with the home screen, which holds the live player too. */
    static final s0 SERVERS = new s0() {
        @Override
        public void Y2(List<String> list) { cc.h0.a.set(list); }

        @Override
        public void T0(String error) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        fragment = player(this);
        O.A0 = fragment;
        root.addView(fragment.n7());
        search = new SearchLiveRootView(this);
        search.setVisibility(View.GONE);
        root.addView(search);
        setContentView(root);
        VoiceSearch.attach(search);
    }

    /** The live player of a host screen: like the host after its catalog loads, it starts on the first of all channels. */
    static LivePlayerFragment player(Activity host) {
        f.a.load();
        f.a.M();
        f.a.f0(f.a.i());
        f.a.e0(0);
        f.a.d0(null);
        return new LivePlayerFragment(host);
    }

    s0 r5() { return SERVERS; }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (search.isShown()) {
            if (VoiceSearch.keyboardKey(search, event)) return true;
            if (down && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                search.setVisibility(View.GONE);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        if (VoiceSearch.shortcut(this, event)) return true;
        if (down && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            search.setVisibility(View.VISIBLE);
            return true;
        }
        if (down && fragment.onKeyDown(event.getKeyCode(), event)) return true;
        return super.dispatchKeyEvent(event);
    }
}
