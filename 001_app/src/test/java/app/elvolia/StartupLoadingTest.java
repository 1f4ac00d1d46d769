package app.elvolia;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
        // the channel list is on the home's live page, a fragment: it shows no rows from the moment it is made
        ListAdapter[] rows = new ListAdapter[1];
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager manager, Fragment page, View view, Bundle state) {
                        ListView list = view.findViewById(R.id.mLvChannelList);
                        if (list == null) return;
                        rows[0] = list.getAdapter();
                        list.setAdapter(null);
                    }
                }, false);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = home.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, content.getChildCount());

        ListView channels = home.findViewById(R.id.mLvChannelList);
        channels.setAdapter(rows[0]);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, content.getChildCount());
    }
}
