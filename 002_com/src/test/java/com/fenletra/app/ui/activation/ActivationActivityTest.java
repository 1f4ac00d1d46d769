package com.fenletra.app.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenletra.common.manager.ParamsManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import appbinding.ActivationBinding;
import standin.ActivationStandIn;
import standin.StandIns;

/** The licence check stays in force: every code the user sends is refused and the screen stays; buy and help open the
 *  payment links of the params. */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    @Test
    public void codesAreRefusedWithTheServersMessage() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
            ActivationBinding binding = activity.getBinding();

            binding.etCode.setText("ABCD-1234");
            binding.btnActivate.performClick();
            assertFalse(binding.btnActivate.isEnabled());
            waitFor(binding);
            assertEquals("Invalid activation code: ABCD-1234", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            binding.etCode.setText("  ");
            binding.btnActivate.performClick();
            waitFor(binding);
            assertEquals("Please enter the activation code", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Only what the reply says passes: a 2xx verify reply saying neither activated nor free is refused. */
    @Test
    public void aReplySayingNotActivatedIsRefused() throws Exception {
        ActivationStandIn licence = new ActivationStandIn();
        try (StandIns servers = StandIns.start().serve(exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/api/activation/verify")) licence.handle(exchange);
            else exchange.sendResponseHeaders(200, -1); // an empty PBResponse: PBActivation {activated=false, free=false}
        }, ActivationStandIn.HOSTS)) {
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
            activity.getBinding().etCode.setText("ABCD-1234");
            activity.getBinding().btnActivate.performClick();
            waitFor(activity.getBinding());
            assertFalse(activity.isFinishing());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void buyAndHelpOpenTheParamsLinks() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
            for (int i = 0; i < 300 && ParamsManager.INSTANCE.getPaymentHelpLink() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            activity.getBinding().btnBuy.performClick();
            assertEquals("https://pay.fenletra.example/buy", chosenLink(activity));
            activity.getBinding().btnHelp.performClick();
            assertEquals("https://pay.fenletra.example/help", chosenLink(activity));
        }
    }

    private static String chosenLink(ActivationActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    private static void waitFor(ActivationBinding binding) throws InterruptedException {
        for (int i = 0; i < 300 && !binding.btnActivate.isEnabled(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(binding.btnActivate.isEnabled());
    }
}
