/*
 * Stand-in for the host IPTV app's home screen, which is not in the tree and can't be had. app.elvolia recognises it
 * by class name (PrimeViewStartupProvider attaches StartupLoading to it) and finds its views by id name: the header
 * bar with the bell mImgMessage, the tab row mGridTab, and the section pager mViewPager whose live page holds the
 * channel list mLvChannelList (layout activity_home). The tab row is the patched TabAdapter and the pager the patched
 * HomePagerAdapter. Like the host, it hands every key to the hook StartupLoading.dispatch first, called by name as
 * WelcomeActivity.hook does, then to EventsNavigation.dispatch, and activity results to EventsNavigation.activityResult;
 * a tab that gains focus or is clicked turns the pager and goes to the sports hooks EventsNavigation.preview and
 * nativeSectionSelected (section 7 is the sports panel). Once the tab grid (Leanback's VerticalGridView) has laid out,
 * TvNavigationFix.focusTv gives its first tab the focus; up from that tab goes to the header's first button
 * (TvStartupStatus.focusFirstHeaderButton). The hooks reach the menu by name: T6() the open menu's width, J6(collapse)
 * narrows or opens it, and C6(home) its adapter. As in the host, the live player lives in the home: field O (A0 the
 * player that the live page previews, E0 false as it is not full screen) and r5, the observer of its server-list
 * requests, are where PlaybackRecovery finds them. Up from a page's first row (HomePagerAdapter.setListeners) returns
 * to the page's tab; the header's account button mIvPersonal opens PersonalActivity.
 */
package com.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.elvolia.EventsNavigation;
import app.elvolia.TvNavigationFix;
import app.elvolia.TvStartupStatus;
import app.tabs.TabAdapter;

import com.interactive.brasiliptv.ui.activity.WelcomeActivity;
import com.main.ui.fragment.LivePlayerFragment;
import com.module.R;
import com.module.bean.TabBean;

import home.HomePagerAdapter;

import java.util.ArrayList;

import kotlin.Unit;

import live.HomeLiveFragment;

import qb.s0;

public class HomeActivity extends FragmentActivity {
    private static final int[] TABS = {R.string.home_category_live, R.string.home_category_movies,
            R.string.home_category_series, R.string.home_category_kids, R.string.home_category_anime,
            R.string.home_category_special, R.string.home_category_featured, R.string.home_category_match};

    private ViewPager2 pager;
    private TabAdapter adapter;
    /** The host's live player lives in its home: O.A0 is the player the live page previews (E0: not full screen). */
    final LivePlayerActivity.Common O = new LivePlayerActivity.Common();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ArrayList<TabBean> tabs = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (int title : TABS) {
            tabs.add(new TabBean(getString(title), -1));
            titles.add(getString(title));
        }
        pager = findViewById(R.id.mViewPager);
        HomePagerAdapter pages = new HomePagerAdapter(this);
        pages.setData(tabs, tabs, titles, new HomeLiveFragment());
        pager.setAdapter(pages);
        // right from a tab reaches the page's rows, not the pager itself
        ((ViewGroup) pager.getChildAt(0)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        RecyclerView row = findViewById(R.id.mGridTab);
        // up from a page's first row goes back to the page's tab
        pages.setListeners(() -> {
            View tab = row.getLayoutManager().findViewByPosition(pager.getCurrentItem());
            if (tab != null) tab.requestFocus();
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        findViewById(R.id.mIvPersonal).setOnClickListener(view -> startActivity(new Intent(this, PersonalActivity.class)));
        adapter = new TabAdapter(this);
        adapter.setTabs(tabs);
        adapter.setListener(new TabAdapter.TabListener() {
            @Override
            public void onTabClicked(int position) {
                select(position);
            }

            @Override
            public void onFocusChanged(int position, boolean hasFocus) {
                if (hasFocus) select(position);
            }
        });
        row.setAdapter(adapter);
        // the first section takes focus once the row has laid out its items
        row.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!TvNavigationFix.focusTv(HomeActivity.this)) return;
                row.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /** The home's live player, made on first use (the live page shows it in its preview surface). */
    public LivePlayerFragment live() {
        if (O.A0 == null) {
            O.E0 = false;
            O.A0 = LivePlayerActivity.player(this);
        }
        return (LivePlayerFragment) O.A0;
    }

    s0 r5() { return LivePlayerActivity.SERVERS; }

    private int T6() {
        return Math.round(220 * getResources().getDisplayMetrics().density);
    }

    private void J6(boolean collapse) {
        View row = findViewById(R.id.mGridTab);
        ViewGroup.LayoutParams params = row.getLayoutParams();
        params.width = collapse ? T6() / 2 : T6();
        row.setLayoutParams(params);
    }

    private static TabAdapter C6(HomeActivity home) {
        return home.adapter;
    }

    private void select(int position) {
        if (position != 7) pager.setCurrentItem(position, false);
        EventsNavigation.preview(this, position, true);
        EventsNavigation.nativeSectionSelected(this, position);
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
        View first = ((ViewGroup) findViewById(R.id.mGridTab)).getChildAt(0);
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                && first != null && first.hasFocus()
                && TvStartupStatus.focusFirstHeaderButton(getWindow().getDecorView())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
