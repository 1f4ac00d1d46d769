/*
 * Runnable form of an AppNotice action bound to a dialog. Mode 0 runs runNoticeAction and any
 * other mode runs runPromptAction, each receiving the held dialog.
 */
package com.fenletra.common.utils;

import androidx.appcompat.app.l;

public final class AppNoticeRunnable implements Runnable {

    public final int mode;
    public final l dialog;

    public AppNoticeRunnable(l dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                AppNotice.runNoticeAction(this.dialog);
                return;
            }
            default: {
                AppNotice.runPromptAction(this.dialog);
            }
        }
    }
}
