/*
 * Dialog cancel callback that hands the cancellation to its owning DialogController. The owner
 * must be non-null when the dialog is cancelled, or the Kotlin null check throws.
 */
package ui.player;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogController owner;

    public DialogCancelListener(DialogController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(this.owner, "this$0");
        this.owner.cancel();
    }
}
