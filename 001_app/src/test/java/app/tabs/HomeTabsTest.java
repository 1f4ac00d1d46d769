package app.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.elvolia.MobileDisplay;
import app.elvolia.NativeSectionCache;

import com.main.ui.activity.HomeActivity;
import com.module.R;

import home.HomePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The patched home: tab row and pages, the sports panel previewed from its tab, visited pages kept, the phone layout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static View tab(HomeActivity home, int position) {
        RecyclerView row = home.findViewById(R.id.mGridTab);
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabChangeTurnsThePageAndTheSportsTabPreviewsThePanel() throws Exception {
        // the server answers no sports host here, so the previewed panel caches no events for the later tests
        try (StandIns servers = StandIns.start()) {
            tabChange();
        }
    }

    private static void tabChange() {
        HomeActivity home = home();
        ViewPager2 pager = home.findViewById(R.id.mViewPager);
        assertEquals(8, pager.getAdapter().getItemCount());

        tab(home, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        tab(home, 7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup parent = (ViewGroup) pager.getParent();
        View panel = parent.getChildAt(parent.indexOfChild(pager) + 1);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());

        tab(home, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void upFromAPagesFirstRowReturnsToItsTab() {
        HomeActivity home = home();
        tab(home, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rows = home.findViewById(com.xuper.wiwyxuper.R.id.mLvCategoryRows);
        assertTrue(rows.requestFocus());
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(tab(home, 1).hasFocus());
    }

    @Test
    public void visitedPagesStayBuilt() {
        HomeActivity home = home();
        NativeSectionCache.attach(home);
        shadowOf(Looper.getMainLooper()).idle();
        HomePagerAdapter pages = (HomePagerAdapter) ((ViewPager2) home.findViewById(R.id.mViewPager)).getAdapter();
        for (int position : new int[] {1, 2, 3, 4, 5, 6, 0}) {
            tab(home, position).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(pages.getPage(1));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xhdpi")
    public void phoneSizedHomeGetsThePhoneLayout() {
        HomeActivity home = home();
        MobileDisplay.install(home);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // 1600 px long edge on a 1280 px design: scale 1.25
        RecyclerView row = home.findViewById(R.id.mGridTab);
        assertEquals(850, row.getLayoutParams().height);
        TextView label = tab(home, 2).findViewById(R.id.mTextTitle);
        assertNotNull(label);
        assertEquals(17.22f * 1.25f, label.getTextSize(), 0.3f);
        assertTrue(home.findViewById(R.id.mImgMessage).getLayoutParams().width == 50);
        // the header's labels keep their width beside the sized icon holders
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.mTvSearch).getWidth() > 0 && home.findViewById(R.id.mTvPersonal).getWidth() > 0);
        // the live page's category panel widens for touch
        assertEquals(Math.round(253 * 1.25f), home.findViewById(R.id.mLlTab).getLayoutParams().width);
    }
}
