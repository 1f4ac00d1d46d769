package com.fenletra.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.fenletra.app.R;

import app.home.helpers.HotMatchDecoration;
import homebinding.HomeActivityBinding2;
import standin.ActivationStandIn;
import standin.StandIns;

/** The home screen, started directly (its licence check is the splash's), lists the data host's matches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HomeActivityTest {
    @Test
    public void listsTheChosenSportFiltersAndKeepsFavourites() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeActivityBinding2 binding = activity.getBinding();
            // The live tab: the live matches of every sport, and the live count from the host.
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertEquals("Live(3)", binding.tvStatusLive.getText().toString());
            // The hot match (the first row, under its league header) carries the hot icon.
            HotMatchDecoration hot = (HotMatchDecoration) binding.rvMatch.getItemDecorationAt(0);
            binding.rvMatch.draw(new Canvas(Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888)));
            View hotRow = binding.rvMatch.getChildAt(0);
            int top = hotRow.getTop() + hot.iconOffset;
            assertEquals(new Rect(hotRow.getLeft(), top, hotRow.getLeft() + hot.iconSize, top + hot.iconSize),
                    hot.hotIcon.getBounds());

            binding.llyFootball.performClick();
            waitFor(binding, List.of("Arsenal", "Liverpool", "Sevilla", "Northport FC"));
            binding.tvStatusFinished.performClick();
            waitFor(binding, List.of("Sevilla"));

            binding.tvStatusAll.performClick();
            waitFor(binding, List.of("Arsenal", "Liverpool", "Sevilla", "Northport FC"));
            View first = binding.rvMatch.getChildAt(0);
            first.findViewById(R.id.iv_favorite).performClick();
            ShadowLooper.idleMainLooper();
            binding.rvMatch.getChildAt(0).performClick();
            assertTrue(binding.rvMatch.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.fenletra.app.ui.player.PlayerActivity", player.getComponent().getClassName());
            assertEquals(5001L, player.getLongExtra("match_id", 0));
            assertEquals(1, player.getIntExtra("sport_type", 0));

            // The favourite is kept for the next start.
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeActivityBinding2 next = again.getBinding();
            waitFor(next, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertTrue(next.rvMatch.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
        }
    }

    @Test
    public void showsTheErrorStateRetriesAndShowsTheEmptyState() throws Exception {
        // No data host yet: the load fails and the error panel offers a retry.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityBinding2 binding = activity.getBinding();
        for (int i = 0; i < 300 && binding.tvRetry.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, binding.tvRetry.getVisibility());
        assertEquals(activity.getString(R.string.error_tips), binding.tvTips.getText().toString());

        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            binding.tvRetry.performClick();
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertEquals(View.GONE, binding.stateLayout.getVisibility());

            // Tennis has no live match: the empty tip, without a retry.
            binding.llyTennis.performClick();
            waitFor(binding, List.of("Sinner"));
            binding.tvStatusLive.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, binding.stateLayout.getVisibility());
            assertEquals(View.GONE, binding.tvRetry.getVisibility());
            assertEquals(activity.getString(R.string.no_match), binding.tvTips.getText().toString());
        }
    }

    private static List<String> rows(HomeActivityBinding2 binding) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < binding.rvMatch.getChildCount(); i++) {
            View row = binding.rvMatch.getChildAt(i);
            TextView home = row.findViewById(R.id.tv_home_name);
            names.add(home.getVisibility() == View.VISIBLE ? home.getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());
        }
        return names;
    }

    private static void waitFor(HomeActivityBinding2 binding, List<String> rows) throws InterruptedException {
        for (int i = 0; i < 300 && !(binding.rvMatch.getVisibility() == View.VISIBLE && rows.equals(rows(binding))); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(rows, rows(binding));
    }
}
