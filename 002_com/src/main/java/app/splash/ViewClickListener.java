/*
 * Click listener whose id picks the action. Id 0 is the splash's retry: the error texts go, the progress bar
 * shows, and the activation policy is checked again.
 */
package app.splash;

import android.view.View;

import com.fenletra.common.ui.activation.ActivationViewModel;
import com.fenletra.launcher.splash.SplashActivity;

import databinding.ActivitySplashBinding;

public final class ViewClickListener implements View.OnClickListener {
    public final int id;
    public final Object target;

    public ViewClickListener(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                SplashActivity activity = (SplashActivity) this.target;
                ActivitySplashBinding binding = activity.getBinding();
                binding.tvNetworkStatus.setVisibility(View.GONE);
                binding.tvRetry.setVisibility(View.GONE);
                binding.pbLoading.setVisibility(View.VISIBLE);
                ((ActivationViewModel) activity.viewModel.getValue()).checkActivationPolicy();
                return;
            default:
                return;
        }
    }
}
