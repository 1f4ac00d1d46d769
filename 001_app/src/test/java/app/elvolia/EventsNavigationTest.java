package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.main.ui.activity.HomeActivity;
import com.xuper.wiwyxuper.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.LtscoresStandIn;
import standin.RbtvStandIn;
import standin.StandIns;
import standin.WiwySportsStandIn;

/** The sports panel over the host home screen's pager, driven by the host's section focus and keys. */
@RunWith(RobolectricTestRunner.class)
public class EventsNavigationTest {
    private StandIns server;

    @Before
    public void startServers() throws Exception {
        server = StandIns.start()
                .serve(new RbtvStandIn(data("rbtv.json").getJSONArray("events"), 40, 60), RbtvStandIn.HOSTS)
                .serve(new WiwySportsStandIn(data("wiwy.json")), WiwySportsStandIn.HOSTS)
                .serve(new LtscoresStandIn(data("ltscores.json")), LtscoresStandIn.HOSTS);
    }

    @After
    public void stopServers() {
        server.close();
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(StandIns.read(new File("src/test/resources/sports/" + name)));
    }

    @Test
    public void sectionSevenShowsThePanelOverThePagerRightEntersItBackLeavesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup sections = home.findViewById(R.id.mGridTab);
        View pager = home.findViewById(R.id.mViewPager);
        sections.getChildAt(7).requestFocus();
        ViewGroup frame = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(
                ((ViewGroup) pager.getParent()).indexOfChild(pager) + 1);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, frame.getVisibility());
        for (int i = 0; i < 200 && !rows(frame); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25L);
        }
        assertTrue(rows(frame));

        int open = sections.getLayoutParams().width;
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(View.INVISIBLE, sections.getVisibility());
        assertTrue(sections.getLayoutParams().width < open);
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, frame.getDescendantFocusability());

        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, sections.getVisibility());
        assertEquals(open, sections.getLayoutParams().width);
        sections.getChildAt(0).requestFocus();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
    }

    private static boolean rows(View view) {
        if (view instanceof ListView) return view.getVisibility() == View.VISIBLE && ((ListView) view).getCount() > 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rows(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
