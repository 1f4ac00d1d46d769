/*
 * Supplies ViewPager2 pages from a list of tab titles. Position 0 is always the live fragment
 * passed to setData, and every other position gets a new category fragment built from its title.
 * Item ids are fixed per known category title and otherwise fall back to the position; setData
 * records the ids of the new list, and createFragment each id it hands out, so that containsItem
 * reports them. The focus queries find
 * the attached fragment by its "f" + id tag and ask it directly. Edge-up and focus-search events
 * from each page are forwarded to listeners that setListeners can replace later.
 */
package home;

import app.splash.LiveDataDispatcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.elvolia.MobileDisplay;

import kotlin.Unit;

import category.CategoryFragment;

import com.module.R;
import com.module.bean.TabBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import live.HomeLiveFragment;

import kotlin.jvm.functions.Function0;
import me.jessyan.autosize.AutoSize;

import kotlin.jvm.internal.Intrinsics;

import tab.TabPage;

public final class HomePagerAdapter extends FragmentStateAdapter {
    private HomeLiveFragment homeLiveFragment;
    private FragmentActivity activity;
    private List tabList;
    /**
     * TabBean entries read by getItemId. getItemCount counts titleList instead, so this list needs
     * at least as many entries as titleList.
     */
    private List tabs;
    private ArrayList titleList;
    /**
     * Ids of the current pages; setData resets it to the ids of the new list.
     */
    private HashSet itemIds;
    /**
     * Keyed by the title strings in titleList; the focus queries use it as a fallback when no
     * tagged fragment is found.
     */
    private HashMap fragmentMap;
    private Function0<Unit> onKeyEdgeUpListener;
    private Function0<Unit> onFocusSearchListener;

    public HomePagerAdapter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        this.tabList = new ArrayList();
        this.tabs = new ArrayList();
        this.titleList = new ArrayList<>();
        this.fragmentMap = new HashMap();
        this.itemIds = new HashSet();
        // No-op defaults, so pages created before setListeners can still invoke them.
        this.onKeyEdgeUpListener = () -> Unit.INSTANCE;
        this.onFocusSearchListener = () -> Unit.INSTANCE;
    }

    // FragmentStateAdapter tags its fragments with "f" + item id.
    public final LiveDataDispatcher getPage(int position) {
        // Positions at or beyond the tabs size return null without a lookup, since getItemId
        // indexes tabs. null is also returned when the fragment is not attached or is not a
        // LiveDataDispatcher.
        if (position < this.tabs.size()) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
            if (fragment != null && (fragment instanceof LiveDataDispatcher)) {
                return (LiveDataDispatcher) fragment;
            }
        }
        return null;
    }

    public final boolean isContentFocused(int position) {
        if (position < this.tabs.size()) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
            if (fragment != null && (fragment instanceof LiveDataDispatcher)) {
                return ((LiveDataDispatcher) fragment).isContentFocused();
            }
        }
        // Fallback: the title at this position is used as the key into fragmentMap.
        if (position < this.fragmentMap.size()) {
            LiveDataDispatcher liveDataDispatcher = (LiveDataDispatcher) this.fragmentMap.get(this.titleList.get(position));
            return liveDataDispatcher.isContentFocused();
        }
        return false;
    }

    @Override
    public boolean containsItem(long id) {
        // FragmentStateAdapter asks this when the data changes to decide which kept fragments are
        // still valid. setData resets the ids to the current list, so removed tabs no longer count.
        return this.itemIds.contains(Long.valueOf(id));
    }

    @Override
    public Fragment createFragment(int position) {
        TabPage page;
        // Position 0 reuses the single homeLiveFragment instance, so setData must have supplied it
        // before the first page is created.
        if (position == 0) {
            page = this.homeLiveFragment;
        } else {
            page = CategoryFragment.Companion.newInstance((String) this.titleList.get(position));
        }
        MobileDisplay.adapt(this.activity);
        AutoSize.autoConvertDensityOfGlobal(this.activity);
        // The listener fields are read when the event fires, not when the page is created, so a
        // later setListeners call also affects pages that already exist.
        page.setOnKeyEdgeUpListener(() -> {
            this.onKeyEdgeUpListener.invoke();
            return Unit.INSTANCE;
        });
        page.setOnFocusSearchListener(() -> {
            this.onFocusSearchListener.invoke();
            return Unit.INSTANCE;
        });
        this.itemIds.add(Long.valueOf(getItemId(position)));
        return page.getFragment();
    }

    public final boolean isFirstRowFocused(int position) {
        if (position < this.tabs.size()) {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
            if (fragment != null && (fragment instanceof LiveDataDispatcher)) {
                return ((LiveDataDispatcher) fragment).isFirstRowFocused();
            }
        }
        if (position < this.fragmentMap.size()) {
            LiveDataDispatcher liveDataDispatcher = (LiveDataDispatcher) this.fragmentMap.get(this.titleList.get(position));
            // Unlike isContentFocused, a missing map entry here yields false.
            return liveDataDispatcher != null && liveDataDispatcher.isFirstRowFocused();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return this.titleList.size();
    }

    @Override
    public long getItemId(int position) {
        // The title is checked against each category string in turn. Example: a tab titled with
        // the movies string gets id 103 at any position, so its saved state follows the title when
        // tabs move. An unmatched title at position 4 gets id 4.
        String titleStr = ((TabBean) this.tabs.get(position)).getTitleStr();
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_live))) {
            return 101L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_free))) {
            return 102L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_movies))) {
            return 103L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_series))) {
            return 104L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_kids))) {
            return 105L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_showtime))) {
            return 106L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_ranking))) {
            return 107L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_special))) {
            return 108L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_personal))) {
            return 109L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_featured))) {
            return 110L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_match))) {
            return 111L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_anime))) {
            return 112L;
        }
        if (Intrinsics.areEqual(titleStr, this.activity.getResources().getString(R.string.home_category_uhd))) {
            return 113L;
        }
        return position;
    }

    public final void setData(List tabList, List tabs, ArrayList titleList, HomeLiveFragment homeLiveFragment) {
        this.tabList = tabList;
        this.tabs = tabs;
        this.titleList = titleList;
        this.homeLiveFragment = homeLiveFragment;
        this.itemIds.clear();
        for (int i = 0; i < titleList.size(); i++) {
            this.itemIds.add(Long.valueOf(getItemId(i)));
        }
        // Rebinds every page. tabs and titleList are expected to line up position by position.
        notifyDataSetChanged();
    }

    public final void setListeners(Function0<Unit> onKeyEdgeUpListener, Function0<Unit> onFocusSearchListener) {
        // Takes effect for pages that already exist too, because createFragment wraps the listener
        // fields rather than capturing their values.
        this.onKeyEdgeUpListener = onKeyEdgeUpListener;
        this.onFocusSearchListener = onFocusSearchListener;
    }
}
