/*
 * Dialog dismiss callback serving two player activities, one from the tv package and one from the
 * app package. The constructor used sets mode 0 or 1, and onDismiss casts the stored activity back
 * to that type. In both cases it waits one second on the root layout before running a posted
 * action built from the activity and the stored callback.
 */
package ui.player;

import android.content.DialogInterface;

import androidx.appcompat.app.o0_2;

import appbinding.AppPlayerBinding;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.base.BaseBindingActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import support.PlayerDelayedAction;

import tvbinding.PlayerBinding;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final BaseBindingActivity activity;
    /**
     * The function is stored as a Lambda, so the constructors' casts throw ClassCastException for
     * any Function1 that is not a Lambda subclass.
     */
    public final Lambda callback;
    public final int mode;

    public DialogDismissListener(com.fenletra.tv.ui.player.PlayerActivity playerActivity, Function1 function1) {
        this.mode = 0;
        this.activity = playerActivity;
        this.callback = (Lambda) function1;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Lambda lambda;
        BaseBindingActivity baseBindingActivity;
        // The mode must match the activity type stored with it, otherwise the cast in the chosen
        // branch fails.
        switch (this.mode) {
            case 0: {
                baseBindingActivity = this.activity;
                lambda = this.callback;
                com.fenletra.tv.ui.player.PlayerActivity playerActivity = (com.fenletra.tv.ui.player.PlayerActivity) baseBindingActivity;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                ((PlayerBinding) playerActivity.getBinding()).layoutRoot.postDelayed(new o0_2(playerActivity, (Function1) lambda), 1000L);
                return;
            }
            default: {
                baseBindingActivity = this.activity;
                lambda = this.callback;
                PlayerActivity appPlayerActivity = (PlayerActivity) baseBindingActivity;
                Intrinsics.checkNotNullParameter(appPlayerActivity, "this$0");
                ((AppPlayerBinding) appPlayerActivity.getBinding()).layoutRoot.postDelayed(new PlayerDelayedAction(appPlayerActivity, (Function1) lambda), 1000L);
                return;
            }
        }
    }

    public DialogDismissListener(PlayerActivity playerActivity, Function1 function1) {
        this.mode = 1;
        this.activity = playerActivity;
        this.callback = (Lambda) function1;
    }
}
