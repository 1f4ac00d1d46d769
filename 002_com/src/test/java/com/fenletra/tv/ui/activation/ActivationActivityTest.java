package com.fenletra.tv.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ActivationStandIn;
import standin.StandIns;
import tvbinding.ActivationBinding;

/** The TV activation screen: a refused code toasts the server's message and gives the button back its focus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ActivationActivityTest {
    @Test
    public void aRefusedCodeGivesTheButtonBackWithFocus() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
            ActivationBinding binding = activity.getBinding();
            binding.etCode.setText("TV-0001");
            binding.btnActivate.performClick();
            assertFalse(binding.btnActivate.isEnabled());
            for (int i = 0; i < 300 && !binding.btnActivate.isEnabled(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            assertTrue(binding.btnActivate.isEnabled());
            assertTrue(binding.btnActivate.isFocused());
            assertEquals("Invalid activation code: TV-0001", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }
}
