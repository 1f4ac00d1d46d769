/*
 * Stand-in for the host IPTV app's home page fragment base (not in the tree, can't be had; a different class from
 * 002_com's app.splash.LiveDataDispatcher). A page shows one list: the up key on its first row is the top edge, a
 * focus search out of the list is reported, and the focus queries of HomePagerAdapter read the list.
 */
package app.splash;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tab.TabPage;

public abstract class LiveDataDispatcher extends Fragment implements TabPage {
    private Function0<Unit> onKeyEdgeUp = () -> Unit.INSTANCE;
    private Function0<Unit> onFocusSearch = () -> Unit.INSTANCE;

    @Override
    public void setOnKeyEdgeUpListener(Function0<Unit> listener) {
        onKeyEdgeUp = listener;
    }

    @Override
    public void setOnFocusSearchListener(Function0<Unit> listener) {
        onFocusSearch = listener;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /** The page's list; the keys on it go to the listeners. */
    protected void watch(AbsListView list) {
        list.setOnKeyListener((view, code, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (code == KeyEvent.KEYCODE_DPAD_UP && list.getSelectedItemPosition() <= 0) {
                onKeyEdgeUp.invoke();
                return true;
            }
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) onFocusSearch.invoke();
            return false;
        });
    }

    public boolean isContentFocused() {
        View root = getView();
        return root != null && root.hasFocus();
    }

    public boolean isFirstRowFocused() {
        View root = getView();
        View focused = root == null ? null : root.findFocus();
        return focused instanceof AbsListView && ((AbsListView) focused).getSelectedItemPosition() == 0;
    }
}
