/*
 * Activity base that builds its view binding lazily through createBinding and installs the
 * binding's root as the content view in onCreate.
 */
package com.fenletra.common.base;

import android.os.Bundle;

import kotlin.Lazy;

import kotlin.LazyKt;

import androidx.viewbinding.ViewBinding;

public abstract class BaseBindingActivity<B extends ViewBinding>  extends BaseActivity {

    private final Lazy binding;

    public abstract B createBinding();

    public final B getBinding() {
        return (B)this.binding.getValue();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getBinding call happens here, after super.onCreate, so createBinding runs only
        // once the activity has been created.
        this.setContentView(this.getBinding().getRoot());
    }


    public BaseBindingActivity() {
        this.binding = LazyKt.lazy(() -> BaseBindingActivity.this.createBinding());
    }
}
