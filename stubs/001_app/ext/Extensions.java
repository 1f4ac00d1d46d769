/* Stand-in for the host IPTV app's Kotlin extension helpers (not in the tree, can't be had): number parsing, blank test, lifecycle binding. */
package ext;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public final class Extensions {
    private Extensions() {
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Observable withLifecycle(Observable observable, ObservableTransformer transformer) {
        return observable.compose(transformer);
    }
}
