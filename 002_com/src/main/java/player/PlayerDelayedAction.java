/*
 * Work that HomeStateObserver posts to the match list. Kind 3 hands the new match list to the home screen's
 * adapter and redraws it, once the list view has laid out.
 */
package player;

import com.fenletra.app.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public final class PlayerDelayedAction implements Runnable {
    public final HomeActivity activity;
    public final int kind;
    public final List list;

    public PlayerDelayedAction(HomeActivity activity, int kind, List list) {
        this.activity = activity;
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final void run() {
        activity.mAdapter.setData(new ArrayList<Object>(list));
        activity.mAdapter.notifyDataSetChanged();
    }
}
