/*
 * Wraps a block that a screen runs behind its loading shade (PlayerActivity.runWithLoading); invoke
 * hands isRetry on to the block.
 */
package loading;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoadingCallback implements Function1<Boolean, Unit> {
    public final Activity activity;
    public final Function1<? super Boolean, Unit> block;

    public LoadingCallback(Activity activity, Function1<? super Boolean, Unit> block) {
        this.activity = activity;
        this.block = block;
    }

    @Override
    public Unit invoke(Boolean isRetry) {
        block.invoke(isRetry);
        return Unit.INSTANCE;
    }
}
