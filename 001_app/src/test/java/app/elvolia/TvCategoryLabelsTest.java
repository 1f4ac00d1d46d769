package app.elvolia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.main.ui.activity.HomeActivity;
import com.xuper.wiwyxuper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a TV, the home's sports category row takes the host formatter's label in place of its icon. */
@RunWith(RobolectricTestRunner.class)
public class TvCategoryLabelsTest {
    @Test
    public void sportsCategoryIsRelabelledOnTv() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TvCategoryLabels.attach(home);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        ListView categories = home.findViewById(R.id.mLvCategory);
        View sports = categories.getChildAt(1);
        TextView label = sports.findViewById(R.id.mTvCategoryName);
        assertEquals("Deportes en vivo (24)", label.getText().toString());
        assertEquals(View.GONE, sports.findViewById(R.id.mIvDrawable).getVisibility());
        assertEquals(home.getResources().getDisplayMetrics().widthPixels * 20f / 1280f, label.getTextSize(), 0.3f);
        View news = categories.getChildAt(2);
        assertEquals("Noticias", ((TextView) news.findViewById(R.id.mTvCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.mIvDrawable).getVisibility());
    }
}
