/* Stand-in for the host IPTV app's base Rx observer (not in the tree, can't be had): logs errors; subclasses take the values. */
package rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BaseObserver implements Observer<Object> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("BaseObserver", "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
