package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.main.ui.activity.HomeActivity;
import com.xuper.wiwyxuper.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TV home's menu: its first tab takes focus, up leads to the header's list shortcut, down from it back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class TvHomeMenuTest {
    @Test
    public void upReachesTheListShortcutAndDownFromItOpensTheMenuAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = home.findViewById(R.id.mGridTab);
        assertTrue(menu.getChildAt(0).hasFocus());
        int open = menu.getLayoutParams().width;

        HomeSession.attach(home);
        shadowOf(Looper.getMainLooper()).idle();
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // the host narrows its menu as a page takes the focus
        Method narrow = HomeActivity.class.getDeclaredMethod("J6", boolean.class);
        narrow.setAccessible(true);
        narrow.invoke(home, true);
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        View shortcut = home.getWindow().getCurrentFocus();
        assertEquals("Mi lista", shortcut.getContentDescription());

        // Robolectric's activity reports the focus the test gives it
        shadowOf(home).setCurrentFocus(shortcut);
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(menu.hasFocus());
        assertEquals(open, menu.getLayoutParams().width);
    }
}
