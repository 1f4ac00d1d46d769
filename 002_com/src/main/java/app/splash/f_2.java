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

public final class f_2 extends Lambda implements Function0 {
    public final int id;
    public final Object target;

    public f_2(int i, Object obj) {
        super(0);
        this.id = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        return new ViewModelProvider((ViewModelStoreOwner) this.target).get(ActivationViewModel.class);
    }
}
