/*
 * The phone player's tab bar (kind 1): a selected tab shows its page in the pager and lifts the
 * app bar to the tabs (scrollAppBarTo with the bar's negative total scroll range).
 */
package tabs;

import com.fenletra.app.ui.player.PlayerActivity;
import com.google.android.material.tabs.TabLayout;

public final class TabLayoutListener implements TabLayout.OnTabSelectedListener {
    public final PlayerActivity activity;
    public final int kind;

    public TabLayoutListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.getBinding().viewPager.setCurrentItem(tab.getPosition(), false);
        activity.scrollAppBarTo(-activity.getBinding().appBar.getTotalScrollRange());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
