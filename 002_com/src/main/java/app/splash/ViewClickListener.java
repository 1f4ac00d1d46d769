/*
 * Click listener whose id picks the action. Id 0 is the splash's retry: the error texts go, the progress bar
 * shows, and the activation policy is checked again. Id 11 is DirectLinkDialog's confirm: the dialog goes and its
 * direct link opens in the browser.
 */
package app.splash;

import android.view.View;

import app.player.ui.DirectLinkDialog;

import com.fenletra.common.ui.activation.ActivationViewModel;
import com.fenletra.common.utils.AppManager;
import com.fenletra.common.utils.SystemIntents;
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
            case 11:
                DirectLinkDialog dialog = (DirectLinkDialog) this.target;
                dialog.dismiss();
                SystemIntents.toBrowser(AppManager.currentActivity(), dialog.directLink.getLink());
                return;
            default:
                return;
        }
    }
}
