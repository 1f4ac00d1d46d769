/*
 * When a dialog closes, repeats the tab-data removeObservers(activity) call that HomeClickListener makes before
 * tying the sport list dialog to tab data.
 */
package app.home.helpers;

import android.content.DialogInterface;

import com.fenletra.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeDismissListener implements DialogInterface.OnDismissListener {
    public final HomeActivity activity;

    public HomeDismissListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        HomeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.getHomeViewModel().getTabData().removeObservers(activity);
    }
}
