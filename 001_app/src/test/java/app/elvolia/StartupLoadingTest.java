package app.elvolia;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.main.ui.activity.HomeActivity;
import com.xuper.wiwyxuper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The loading cover on the first home screen: it stays while the home shows no rows and goes once they show. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoadingTest {
    @Test
    public void coverOnTheFirstHomeIsReleasedWhenTheHomeContentIsReady() {
        Robolectric.setupContentProvider(PrimeViewStartupProvider.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        ListView channels = home.findViewById(R.id.mLvChannelList);
        ListAdapter rows = channels.getAdapter();
        channels.setAdapter(null);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = home.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, content.getChildCount());

        channels.setAdapter(rows);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, content.getChildCount());
    }
}
