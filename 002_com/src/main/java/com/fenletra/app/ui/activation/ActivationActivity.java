/*
 * The activation screen of the phone/tablet build, opened by the splash when the licence server's policy asks for
 * activation and the device is not activated. The user enters an activation code; btnActivate disables itself,
 * shows a LoadingDialog and sends the code through ActivationViewModel.verify. A code the server accepts opens
 * the home screen; a refused one re-enables the button and shows the server's message. Buy and help open the
 * params' payment links in a browser.
 */
package com.fenletra.app.ui.activation;

import android.os.Bundle;

import app.player.callbacks.PlayerLambda;
import app.splash.LiveDataDispatcher;
import app.splash.ActivationViewModelInitializer;

import appbinding.ActivationBinding;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.ui.activation.ActivationViewModel;
import com.fenletra.common.widget.ActionClickListener;
import com.fenletra.common.widget.LoadingDialog;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ActivationActivity extends BaseBindingActivity<ActivationBinding> {
	public final Lazy viewModel = LazyKt.lazy(new ActivationViewModelInitializer(0, this));
	private LoadingDialog dialog;

	@Override
	public final ActivationBinding createBinding() {
		return ActivationBinding.inflate(getLayoutInflater());
	}

	@Override
	public final String getPageTag() {
		return "ActivationActivity";
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new LoadingDialog(this);
		ActivationViewModel model = (ActivationViewModel) viewModel.getValue();
		model.getVerifyState().observe(this, new LiveDataDispatcher(2, new PlayerLambda(dialog, 5, this)));
		getBinding().btnActivate.setOnClickListener(view -> {
			view.setEnabled(false);
			dialog.show();
			model.verify(getBinding().etCode.getText().toString().trim());
		});
		getBinding().btnBuy.setOnClickListener(new ActionClickListener(ActionClickListener.ACTION_ACTIVATION_BUY_AGAIN));
		getBinding().btnHelp.setOnClickListener(new ActionClickListener(ActionClickListener.ACTION_ACTIVATION_HELP_AGAIN));
	}
}
