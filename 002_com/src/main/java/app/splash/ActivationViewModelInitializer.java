/*
 * The lazy view-model factory of the splash and activation screens: id 0 gets the ActivationViewModel of the
 * activity it holds.
 */
package app.splash;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.fenletra.common.ui.activation.ActivationViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivationViewModelInitializer extends Lambda implements Function0 {
    public final int id;
    public final Object target;

    public ActivationViewModelInitializer(int id, Object target) {
        super(0);
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        return new ViewModelProvider((ViewModelStoreOwner) this.target).get(ActivationViewModel.class);
    }
}
