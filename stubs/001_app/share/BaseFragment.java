/*
 * Stand-in for the host IPTV app's page fragment base (not in the tree, can't be had): inflates the page's layout,
 * makes its presenter and calls initView when the view exists, onFirstLoad on the first resume; requestFocus hands
 * focus to the page's listener; lifecycleTransformer ends a stream when the view goes away.
 */
package share;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseFragment<P> extends Fragment {
    private final PublishSubject<Object> viewGone = PublishSubject.create();
    private Function0<Unit> onRequestFocus = () -> Unit.INSTANCE;
    private boolean loaded;
    protected P presenter;

    public abstract int getLayoutId();

    public abstract void initView();

    protected abstract void onFirstLoad();

    public abstract P createPresenter();

    public boolean useEventBus() {
        return false;
    }

    protected boolean isFirstItemFocused() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void _$_clearFindViewByIdCache() {
    }

    public void setOnRequestFocusListener(Function0<Unit> listener) {
        onRequestFocus = listener;
    }

    public void requestFocus() {
        onRequestFocus.invoke();
    }

    public <T> ObservableTransformer<T, T> lifecycleTransformer() {
        return upstream -> upstream.takeUntil(viewGone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            onFirstLoad();
        }
    }

    @Override
    public void onDestroyView() {
        viewGone.onNext(Unit.INSTANCE);
        super.onDestroyView();
    }
}
