package com.fenletra.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.fenletra.app.R;

import app.home.helpers.HotMatchDecoration;
import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.model.enums.Language;

import databinding.ActivityHomeBinding;
import standin.ActivationStandIn;
import standin.MatchStandIn;
import standin.StandIns;

/** The home screen, started directly (its licence check is the splash's), lists the data host's matches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HomeActivityTest {
    @Test
    public void listsTheChosenSportFiltersAndKeepsFavourites() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ActivityHomeBinding binding = activity.getBinding();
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
            assertEquals("Live(3)", binding.tvStatusLive.getText().toString());
            binding.tvStatusFinished.performClick();
            waitFor(binding, List.of("Sevilla"));

            binding.tvStatusAll.performClick();
            waitFor(binding, List.of("Arsenal", "Liverpool", "Sevilla", "Northport FC"));
            View first = binding.rvMatch.getChildAt(0);
            // Liverpool's row, under Arsenal's league header, has its favourite icon too
            assertTrue(binding.rvMatch.getChildAt(1).findViewById(R.id.iv_favorite).isShown());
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
            ActivityHomeBinding next = again.getBinding();
            waitFor(next, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertTrue(next.rvMatch.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
            // and a second tap takes it off
            next.rvMatch.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(next.rvMatch.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
        }
    }

    @Test
    public void showsTheErrorStateRetriesAndShowsTheEmptyState() throws Exception {
        // No data host yet: the load fails and the error panel offers a retry.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActivityHomeBinding binding = activity.getBinding();
        for (int i = 0; i < 300 && binding.tvRetry.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, binding.tvRetry.getVisibility());
        assertEquals(activity.getString(R.string.error_tips), binding.tvTips.getText().toString());

        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            binding.tvRetry.performClick();
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertEquals("Live(3)", binding.tvStatusLive.getText().toString());
            assertEquals(View.GONE, binding.stateLayout.getVisibility());

            // Tennis has no live match: the empty tip (the host turns streaming on), without a retry.
            binding.llyTennis.performClick();
            waitFor(binding, List.of("Sinner"));
            binding.tvStatusLive.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, binding.stateLayout.getVisibility());
            assertEquals(View.GONE, binding.tvRetry.getVisibility());
            assertEquals(activity.getString(R.string.signal_processing), binding.tvTips.getText().toString());
        }
    }

    @Test
    public void theLanguageDialogRelabelsTheScreen() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ActivityHomeBinding binding = activity.getBinding();
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            binding.btnLanguage.performClick();
            RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rv_language);
            languages.measure(0, 0);
            languages.layout(0, 0, 400, 600);
            // The current language first, then the others in their order.
            assertEquals("English", ((TextView) languages.getChildAt(0).findViewById(R.id.tv_language)).getText().toString());
            languages.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Español", binding.btnLanguage.getText().toString());
            assertEquals("Fútbol", binding.footballText.getText().toString());
            assertEquals("En vivo(3)", binding.tvStatusLive.getText().toString());
        } finally {
            LanguageManager.INSTANCE.onUpdateLanguage(Language.EN);
        }
    }

    @Test
    public void theMoreDialogListsTheOtherSportsAndLoadsThePickedOne() throws Exception {
        String json = "{\"matches\":[{\"matchId\":1,\"sportType\":1,\"status\":2,\"contenders\":[{\"name\":\"Arsenal\"},{\"name\":\"Chelsea\"}]},"
                + "{\"matchId\":2,\"sportType\":5,\"status\":2,\"contenders\":[{\"name\":\"India\"},{\"name\":\"England\"}]},"
                + "{\"matchId\":3,\"sportType\":5,\"status\":1,\"contenders\":[{\"name\":\"Australia\"},{\"name\":\"Pakistan\"}]}]}";
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(new MatchStandIn(json)), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ActivityHomeBinding binding = activity.getBinding();
            waitFor(binding, List.of("Arsenal", "India"));
            binding.llyMore.performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            list.measure(0, 0);
            list.layout(0, 0, 400, 600);
            // Only cricket: football has a tab of its own.
            assertEquals(1, list.getChildCount());
            View cricket = list.getChildAt(0);
            assertEquals("Cricket", ((TextView) cricket.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("2", ((TextView) cricket.findViewById(R.id.tv_count)).getText().toString());
            cricket.performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            waitFor(binding, List.of("India", "Australia"));
            assertTrue(binding.llyMore.isSelected());
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void theTopButtonScrollsBackToTheFirstRow() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            ActivityHomeBinding binding = Robolectric.buildActivity(HomeActivity.class).setup().get().getBinding();
            binding.llyFootball.performClick();
            for (int i = 0; i < 300 && binding.rvMatch.getAdapter().getItemCount() < 5; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            LinearLayoutManager rows = (LinearLayoutManager) binding.rvMatch.getLayoutManager();
            binding.rvMatch.scrollToPosition(binding.rvMatch.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper();
            assertTrue(rows.findFirstVisibleItemPosition() > 0);
            binding.btnTop.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, rows.findFirstVisibleItemPosition());
        }
    }

    private static List<String> rows(ActivityHomeBinding binding) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < binding.rvMatch.getChildCount(); i++) {
            View row = binding.rvMatch.getChildAt(i);
            TextView home = row.findViewById(R.id.tv_home_name);
            names.add(home.getVisibility() == View.VISIBLE ? home.getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());
        }
        return names;
    }

    private static void waitFor(ActivityHomeBinding binding, List<String> rows) throws InterruptedException {
        for (int i = 0; i < 300 && !(binding.rvMatch.getVisibility() == View.VISIBLE && rows.equals(rows(binding))); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(rows, rows(binding));
    }
}
