/* Stand-in for the host IPTV app's terminal authorization screen contract (not in the tree, can't be had): what TerminalAuthPresenter reports. */
package ui;

import io.reactivex.ObservableTransformer;

public interface TerminalAuthView {
    <T> ObservableTransformer<T, T> bindToLifecycle();

    void onAuthSuccess(String authVersion, String code, String data);

    void onAuthFailed(String code);
}
