/*
 * Stand-in for the host IPTV app's share page view contract (not in the tree, can't be had): what the host's pager
 * and presenter call on the share page.
 */
package firestore.proto.query;

public interface ShareView {
    void focusFirstItem();

    void onPageChanged(int index);

    void onShareFailed(String message);

    boolean isListVisible();

    boolean isListFocused();
}
