package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.main.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher entry: a fresh start opens the host welcome screen, a living home is brought back instead. */
@RunWith(RobolectricTestRunner.class)
public class StartupEntryTest {
    private static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("channel", "7");
    }

    @Test
    public void freshStartOpensTheWelcomeScreenWithTheLaunchExtras() {
        Activity entry = Robolectric.buildActivity(StartupEntryActivity.class, launch()).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.interactive.brasiliptv.ui.activity.WelcomeActivity", next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("channel"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void resumedTaskBringsTheHomeBackWithoutTheWelcomeScreen() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeSession.attach(home.get());
        Activity entry = Robolectric.buildActivity(StartupEntryActivity.class, launch()).create().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(entry.isFinishing());

        home.pause().stop().destroy();
        entry = Robolectric.buildActivity(StartupEntryActivity.class, launch()).create().get();
        assertEquals("com.interactive.brasiliptv.ui.activity.WelcomeActivity",
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
