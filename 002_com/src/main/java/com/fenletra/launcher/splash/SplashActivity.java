/*
 * Splash screen activity whose binding creation, page tag, back handling, onCreate and event
 * callback were native methods (np.dcc.protect); they now have Java bodies that do what the helpers
 * in app.splash show. The static initializer calls EntryPoint.stub(21) before any of them can run.
 * The view model is built lazily from an f_2 that holds this activity.
 */
package com.fenletra.launcher.splash;

import app.splash.CountdownTask;
import app.splash.SplashBindingUpdater;
import app.splash.ViewClickListener;
import app.splash.f_2;

import android.content.Intent;
import android.os.Bundle;

import com.fenletra.common.AppEnv;
import com.fenletra.common.R;
import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.event.RBOnlineParamsUpdatedEvent;
import com.fenletra.common.model.state.ActivationState;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.ui.activation.ActivationViewModel;

import databinding.ActivitySplashBinding;

import java.util.Timer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Ref;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SplashActivity extends BaseBindingActivity<ActivitySplashBinding> {
	public static final int defaultCode = 0;
	public final int primaryCount = 6;
	public final int secondaryCount = 5;
	public final Lazy viewModel = LazyKt.lazy(new f_2(0, this));

	static {
		// The native method bodies of this class were provided through EntryPoint.
		EntryPoint.stub(21);
	}

	@Override
	public final ActivitySplashBinding createBinding() {
		return ActivitySplashBinding.inflate(getLayoutInflater());
	}

	@Override
	public final String getPageTag() {
		return "SplashActivity";
	}

	/** Starts the countdown; at zero CountdownTask asks the view model for the activation policy. */
	public final void i() {
		Ref.IntRef counter = new Ref.IntRef();
		counter.element = secondaryCount;
		Timer timer = new Timer();
		timer.schedule(new CountdownTask(counter, timer, this), 0, 1000);
	}

	/** The splash is left only by the policy check's result. */
	@Override
	public final void onBackPressed() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SplashBindingUpdater(this, defaultCode).run();
		new SplashBindingUpdater(this, 1).run();
		getBinding().tvRetry.setOnClickListener(new ViewClickListener(0, this));
		((ActivationViewModel) viewModel.getValue()).getActivationState().observe(this, this::onActivationState);
		i();
	}

	/**
	 * The steps of SplashStateHandler id 0, which cannot be built yet (its other ids need the home and player
	 * screens): success opens the activation screen of a device that is neither free nor activated, else the
	 * home screen, TV or app by AppEnv; failure shows the network-error panel.
	 */
	private void onActivationState(BaseState<ActivationState> state) {
		switch (state.getLoadStatus()) {
			case LOAD_SUCCESS:
				ActivationState activation = state.getData();
				boolean tv = AppEnv.INSTANCE.isTvClient();
				if (activation != null && !activation.getFree() && !activation.getActivated()) {
					startActivity(new Intent(this, tv ? com.fenletra.tv.ui.activation.ActivationActivity.class
							: com.fenletra.app.ui.activation.ActivationActivity.class));
				} else {
					startActivity(new Intent().setClassName(this, tv ? "com.fenletra.tv.ui.home.HomeActivity"
							: "com.fenletra.app.ui.home.HomeActivity"));
				}
				finish();
				break;
			case LOAD_FAIL:
				getBinding().clLoadStatus.setVisibility(0);
				getBinding().pbLoading.setVisibility(8);
				getBinding().tvNetworkStatus.setVisibility(0);
				getBinding().tvRetry.setVisibility(0);
				getBinding().tvNetworkStatus.setText(getString(R.string.error_tips));
				break;
			default:
				break;
		}
	}

	/**
	 * The annotation registers this method as an event subscriber that is delivered on the main
	 * thread: the online params may carry a notice banner.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onRBOnlineParamsUpdatedEvent(RBOnlineParamsUpdatedEvent event) {
		new SplashBindingUpdater(this, 1).run();
	}
}
