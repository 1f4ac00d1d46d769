/*
 * Adds the live match count to the live status tab when the count source emits a positive value.
 * For 4 the label becomes the live string followed by (4); 0 or less leaves the text as it is.
 */
package app.home.helpers;

import com.fenletra.app.ui.home.HomeActivity;
import com.fenletra.common.R;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HomeLiveCountObserver extends Lambda implements Function1 {
    public final HomeActivity activity;

    public HomeLiveCountObserver(HomeActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        Integer integer = (Integer) o;
        Intrinsics.checkNotNullExpressionValue(integer, "it");
        if (integer.intValue() > 0) {
            HomeActivity activity = this.activity;
            activity.getBinding().tvStatusLive.setText(
                    activity.getString(R.string.live) + "(" + integer + ")");
        }
        return Unit.INSTANCE;
    }
}
