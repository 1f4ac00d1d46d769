/*
 * ViewModel base that forces every subclass to implement its own clear.
 */
package com.fenletra.common.base;

import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {

    public BaseViewModel() {
        super();
    }

    public abstract void clear();
}
