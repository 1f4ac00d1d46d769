/*
 * Stand-in for the host IPTV app's share page presenter contract (not in the tree, can't be had; the share page
 * imports it from this package).
 */
package firestore.proto.query;

public interface SharePresenter {
}
