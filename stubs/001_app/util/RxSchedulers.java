/*
 * Stand-in for the host IPTV app's Rx scheduler helper (not in the tree, can't be had): work on the IO scheduler,
 * results on the main thread (RxJava 2 and RxAndroid from Maven Central).
 */
package util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxSchedulers {
    private RxSchedulers() {
    }

    public static <T> ObservableTransformer<T, T> ioToMainScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
