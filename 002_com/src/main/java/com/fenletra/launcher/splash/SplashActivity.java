/*
 * Splash screen activity whose binding creation, page tag, back handling, onCreate and event
 * callback were native methods (np.dcc.protect); they now have Java bodies that do what the helpers
 * in app.splash show. The static initializer calls EntryPoint.stub(21) before any of them can run.
 * The view model is built lazily from an ActivationViewModelInitializer that holds this activity.
 */
package com.fenletra.launcher.splash;

import app.splash.CountdownTask;
import app.splash.LiveDataDispatcher;
import app.splash.SplashStateHandler;
import app.splash.SplashBindingUpdater;
import app.splash.ViewClickListener;
import app.splash.ActivationViewModelInitializer;

import android.os.Bundle;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.event.RBOnlineParamsUpdatedEvent;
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
	public final Lazy viewModel = LazyKt.lazy(new ActivationViewModelInitializer(0, this));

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
		((ActivationViewModel) viewModel.getValue()).getActivationState().observe(this, new LiveDataDispatcher(0, new SplashStateHandler(0, this)));
		i();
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
