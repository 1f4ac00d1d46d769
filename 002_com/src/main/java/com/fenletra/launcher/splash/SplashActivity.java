/*
 * Splash screen activity whose binding creation, page tag, back handling, onCreate and event
 * callback are all native methods. The static initializer calls EntryPoint.stub(21) before any of
 * them can run. The view model is built by i_2.o from an f_2 that holds this activity.
 */
package com.fenletra.launcher.splash;

import app.splash.f_2;

import android.os.Bundle;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.event.RBOnlineParamsUpdatedEvent;

import gb.j_2;

import hd.k_2;

import l9.i_2;

import np.dcc.protect.EntryPoint;

import org.greenrobot.eventbus.ThreadMode;

import v1.a_2;

public final class SplashActivity extends BaseBindingActivity {
	public static final int defaultCode = 0;
	public final int primaryCount = 6;
	public final int secondaryCount = 5;
	public final j_2 viewModel = i_2.o(new f_2(0, this));

	static {
		// The native method bodies of this class are provided through EntryPoint.
		EntryPoint.stub(21);
	}

	@Override
	public final native a_2 createBinding();

	@Override
	public final native String getPageTag();
	public final native void i();
	@Override
	public final native void onBackPressed();
	@Override
	public final native void onCreate(Bundle savedInstanceState);
	/**
	 * The annotation registers this method as an event subscriber that is delivered on the main
	 * thread.
	 */
	@k_2(threadMode = ThreadMode.MAIN)
	public final native void onRBOnlineParamsUpdatedEvent(RBOnlineParamsUpdatedEvent event);
}
