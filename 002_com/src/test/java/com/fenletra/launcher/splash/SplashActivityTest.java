package com.fenletra.launcher.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenletra.app.ui.activation.ActivationActivity;
import com.fenletra.common.R;

import databinding.ActivitySplashBinding;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.ActivationStandIn;
import standin.StandIns;

/** The start: App, then the splash's label, countdown and policy check against the licence server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void labelThenNetworkErrorThenRetryOpensActivation() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivitySplashBinding binding = splash.getBinding();
        assertEquals("@Fenletra APP v3.0.320", binding.tvVersion.getText().toString());

        // No licence server answers: after the countdown the error panel and its retry show.
        waitFor(() -> binding.tvRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, binding.clLoadStatus.getVisibility());
        assertEquals(View.GONE, binding.pbLoading.getVisibility());
        assertEquals(splash.getString(R.string.error_tips), binding.tvNetworkStatus.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With the server up, retry checks again: it requires activation, so the activation screen opens.
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            binding.tvRetry.performClick();
            assertEquals(View.VISIBLE, binding.pbLoading.getVisibility());
            assertEquals(View.GONE, binding.tvRetry.getVisibility());
            waitFor(splash::isFinishing);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
