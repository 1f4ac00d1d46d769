/*
 * Forwards a dialog's on-show event to AppNotice together with the dialog it was built for. Mode 0
 * goes to onNoticeShown, and every other mode goes to onPromptShown.
 */
package com.fenletra.common.utils;

import android.content.DialogInterface;

import androidx.appcompat.app.l;

public final class AppNoticeShowListener implements DialogInterface.OnShowListener {

    public final l dialog;
    public final int mode;

    public AppNoticeShowListener(final l dialog, final int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override  // android.content.DialogInterface$OnShowListener
    public final void onShow(final DialogInterface dialogInterface) {
        // Only 0 is tested, so any nonzero mode, not just 1, takes the prompt path.
        switch(this.mode) {
            case 0: {
                AppNotice.onNoticeShown(this.dialog, dialogInterface);
                return;
            }
            default: {
                AppNotice.onPromptShown(this.dialog, dialogInterface);
            }
        }
    }
}
