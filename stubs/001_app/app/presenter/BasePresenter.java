/* Stand-in for the host IPTV app's presenter base (not in the tree, can't be had): holds the view it reports to. */
package app.presenter;

public abstract class BasePresenter {
    private final Object view;

    protected BasePresenter(Object view) {
        this.view = view;
    }

    public Object getView() {
        return view;
    }
}
