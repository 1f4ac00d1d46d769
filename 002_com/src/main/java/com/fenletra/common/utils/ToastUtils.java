/*
 * Shows a short or long toast through one shared instance, silently skipping null or empty
 * messages and always building the toast on the application context instead of the context passed
 * in.
 */
package com.fenletra.common.utils;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {
    public static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {
    }

    public static void show(final Context context, final String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (message == null || message.length() == 0) {
            return;
        }
        // Because the application context is passed, the toast never receives the caller's
        // activity context.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(final Context context, final String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
