package com.fenletra.tv.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenletra.common.manager.ADManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The TV's direct-link page: the link under a countdown that holds Back, then the back button and the ad time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebActivityTest {
	@Test
	public void countdownHoldsBackThenShowsTheBackButton() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra(WebActivity.KEY_URL, "https://sponsor.example/tv");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent);
		controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
		WebActivity activity = controller.setup().get();
		assertEquals("https://sponsor.example/tv", Shadows.shadowOf(activity.getBinding().webView).getLastLoadedUrl());
		assertEquals("5", activity.getBinding().tvCountdown.getText().toString());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		long before = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(WebActivity.COUNTDOWN_SECONDS + 1, TimeUnit.SECONDS);
		assertEquals(View.GONE, activity.getBinding().tvCountdown.getVisibility());
		assertEquals(View.VISIBLE, activity.getBinding().ivBack.getVisibility());
		assertTrue(ADManager.Companion.get().getAdTime() >= before);
		activity.getBinding().ivBack.performClick();
		assertTrue(activity.isFinishing());
	}
}
