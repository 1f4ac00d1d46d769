/*
 * Stand-in for the host IPTV app's home page contract (not in the tree, can't be had): a page of the home pager
 * that reports the up key at its top edge and focus searches leaving it, and hands out its fragment.
 */
package tab;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface TabPage {
    void setOnKeyEdgeUpListener(Function0<Unit> listener);

    void setOnFocusSearchListener(Function0<Unit> listener);

    Fragment getFragment();
}
