/* Stand-in for the host IPTV app's DCS screen contract (not in the tree, can't be had): what DcsPresenter reports. */
package ui;

import io.reactivex.ObservableTransformer;

public interface DcsView {
    <T> ObservableTransformer<T, T> bindToLifecycle();

    void onDcsSuccess(String authVersion, String code, String body, int desinationCode);

    void onDcsFailed(String code);
}
