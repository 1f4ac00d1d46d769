package com.fenletra.tv.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.model.enums.Language;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.tv.R;

import app.home.select.LanguageDialog;
import databinding.HomeActivityBinding;
import standin.ActivationStandIn;
import standin.StandIns;

/**
 * The TV home screen, started directly, lists the live matches and focuses the first; OK opens the TV player. The
 * sport column switches the list, MENU's language dialog relabels the screen, and a favourite is kept.
 */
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

            assertTrue(first.isFocused());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            ShadowLooper.idleMainLooper();
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.fenletra.tv.ui.player.PlayerActivity", player.getComponent().getClassName());
            assertEquals(5001L, player.getLongExtra("match_id", 0));
            assertTrue(!activity.needFocus);
        }
    }

    @Test
    public void switchesTheSport() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            HomeActivityBinding binding = activity.getBinding();
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            // The live row and the four sports with matches, each with its count.
            assertEquals(5, binding.sportContainer.getChildCount());
            View live = binding.sportContainer.getChildAt(0);
            assertEquals("3", ((TextView) live.findViewById(R.id.tv_count)).getText().toString());
            assertTrue(live.isSelected());

            View tennis = binding.sportContainer.findViewWithTag(PBSportType.ST_TENNIS);
            assertEquals("Tennis", ((TextView) tennis.findViewById(R.id.tv_title)).getText().toString());
            tennis.requestFocus();
            tennis.performClick();
            waitFor(binding, List.of("Sinner"));
            // The column is built again (the live count comes back); the remote's focus stays on tennis.
            View focused = binding.sportContainer.getFocusedChild();
            assertEquals(PBSportType.ST_TENNIS, focused.getTag());
            assertTrue(focused.isSelected() && !binding.sportContainer.getChildAt(0).isSelected());
        }
    }

    @Test
    public void theLanguageDialogRelabelsTheScreen() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityBinding binding = activity.getBinding();
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
            ShadowLooper.idleMainLooper();
            View spanish = dialog.binding.rvLanguage.getChildAt(1).findViewById(R.id.tv_language);
            assertEquals("Español", ((TextView) spanish).getText().toString());
            spanish.performClick();
            assertTrue(!dialog.isShowing());
            assertEquals("Pulsa para reintentar", binding.retryText.getText().toString());
            assertEquals("Cargando partidos…", binding.signalText.getText().toString());
        } finally {
            LanguageManager.INSTANCE.onUpdateLanguage(Language.EN);
            activity.updateLanguage(Language.EN);
        }
    }

    @Test
    public void togglesAndKeepsAFavourite() throws Exception {
        try (StandIns servers = StandIns.start().serve(new ActivationStandIn(), ActivationStandIn.HOSTS)) {
            HomeActivityBinding binding = Robolectric.buildActivity(HomeActivity.class).setup().get().getBinding();
            waitFor(binding, List.of("Arsenal", "Celtics", "Darts World Championship"));
            binding.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(binding.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());

            // Kept for the next start, where a second press drops it again, also for good.
            HomeActivityBinding again = Robolectric.buildActivity(HomeActivity.class).setup().get().getBinding();
            waitFor(again, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertTrue(again.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
            again.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!again.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
            HomeActivityBinding third = Robolectric.buildActivity(HomeActivity.class).setup().get().getBinding();
            waitFor(third, List.of("Arsenal", "Celtics", "Darts World Championship"));
            assertTrue(!third.itemContainer.getChildAt(0).findViewById(R.id.iv_favorite).isSelected());
        }
    }

    private static List<String> rows(HomeActivityBinding binding) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < binding.itemContainer.getChildCount(); i++) {
            View row = binding.itemContainer.getChildAt(i);
            TextView home = row.findViewById(R.id.tv_home_name);
            names.add(home.getVisibility() == View.VISIBLE ? home.getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());
        }
        return names;
    }

    private static void waitFor(HomeActivityBinding binding, List<String> rows) throws InterruptedException {
        for (int i = 0; i < 300 && !(rows.equals(rows(binding)) && binding.sportContainer.getChildCount() > 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(rows, rows(binding));
    }
}
