/*
 * The TV's direct-link page: the link given in the intent, shown under a countdown. At zero the countdown gives way
 * to the back button (the steps of androidx.activity.b_2 case 24, which is out of the build) and ADManager records
 * the time of the ad; until then Back is held.
 */
package com.fenletra.tv.ui.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.manager.ADManager;

import databinding.WebActivityBinding;

public final class WebActivity extends BaseBindingActivity<WebActivityBinding> {
	public static final String KEY_URL = "url";
	public static final int COUNTDOWN_SECONDS = 5;
	private int countdown = COUNTDOWN_SECONDS;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public final WebActivityBinding createBinding() {
		return WebActivityBinding.inflate(getLayoutInflater());
	}

	@Override
	public final String getPageTag() {
		return "WebActivity";
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBinding().webView.loadUrl(getIntent().getStringExtra(KEY_URL));
		getBinding().ivBack.setOnClickListener(view -> finish());
		tick();
	}

	private void tick() {
		if (countdown > 0) {
			getBinding().tvCountdown.setText(String.valueOf(countdown--));
			handler.postDelayed(this::tick, 1000);
			return;
		}
		getBinding().tvCountdown.setVisibility(View.GONE);
		getBinding().ivBack.setVisibility(View.VISIBLE);
		getBinding().ivBack.requestFocus();
		ADManager.Companion.get().updateADTime(System.currentTimeMillis());
	}

	@Override
	public final void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public final void onBackPressed() {
		if (getBinding().ivBack.getVisibility() == View.VISIBLE) super.onBackPressed();
	}
}
