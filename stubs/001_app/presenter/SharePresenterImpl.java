/*
 * Stand-in for the host IPTV app's share page presenter (not in the tree, can't be had): holds the page it serves;
 * the page calls nothing on it.
 */
package presenter;

import androidx.fragment.app.Fragment;

import firestore.proto.query.SharePresenter;
import firestore.proto.query.ShareView;

public final class SharePresenterImpl implements SharePresenter {
    private final ShareView view;
    private final Fragment fragment;

    public SharePresenterImpl(ShareView view, Fragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }
}
