/*
 * The phone player's app bar: swipe-to-refresh works only while the bar is fully expanded, so
 * scrolling the tab pages back up does not start a refresh. The offset is kept for scrollAppBarTo.
 */
package playerui;

import com.fenletra.app.ui.player.PlayerActivity;
import com.google.android.material.appbar.AppBarLayout;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final PlayerActivity activity;

    public AppBarOffsetListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        activity.tabPosition = verticalOffset;
        activity.getBinding().swipeRefresh.setEnabled(verticalOffset == 0);
    }
}
