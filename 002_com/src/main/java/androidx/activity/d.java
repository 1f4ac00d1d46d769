/*
 * Listener bound to one activity; onReady ignores its argument and always calls
 * ComponentActivity.c with the stored activity.
 */
package androidx.activity;

import listeners.ContextReadyListener;

public final class d implements ContextReadyListener {
    public final ComponentActivity a;

    public d(ComponentActivity a) {
        this.a = a;
    }

    @Override
    public final void onReady(ComponentActivity activity) {
        ComponentActivity.c(a);
    }
}
