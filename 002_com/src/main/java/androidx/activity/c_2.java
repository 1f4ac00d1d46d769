/*
 * Supplies a saved-state Bundle chosen by a: kind 0 asks ComponentActivity.d for b's bundle, and
 * every other kind delegates to h0_2.a.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.lifecycle.h0_2;

import state.BundleProvider;

public final class c_2 implements BundleProvider {
    public final int a;
    public final Object b;

    public c_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final Bundle provide() {
        switch (a) {
            case 0:
                return ComponentActivity.d((ComponentActivity) b);
            default:
                return h0_2.a((h0_2) b);
        }
    }
}
