package com.fenletra.tv.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.fenletra.tv.R;

import databinding.HomeActivityBinding;
import standin.ActivationStandIn;
import standin.StandIns;

/** The TV home screen, started directly, lists the live matches and focuses the first; OK opens the TV player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class HomeActivityTest {
    @Test
    public void listsTheLiveMatchesAndOpensThePlayer() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeActivityBinding binding = activity.getBinding();
            for (int i = 0; i < 300 && binding.itemContainer.getChildCount() < 3; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            ShadowLooper.idleMainLooper();
            assertEquals(3, binding.itemContainer.getChildCount());
            View first = binding.itemContainer.getChildAt(0);
            assertEquals("Arsenal", ((TextView) first.findViewById(R.id.tv_home_name)).getText().toString());
            assertEquals(View.GONE, binding.signalText.getVisibility());

            first.performClick();
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.fenletra.tv.ui.player.PlayerActivity", player.getComponent().getClassName());
            assertEquals(5001L, player.getLongExtra("match_id", 0));
            assertTrue(!activity.needFocus);
        }
    }
}
