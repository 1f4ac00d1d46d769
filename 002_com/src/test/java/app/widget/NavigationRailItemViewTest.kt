package app.widget

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View.MeasureSpec
import com.google.android.material.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Material's rail item on the app's resources: it inflates its layout and keeps the requested height when unbounded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationRailItemViewTest {
    @Test
    fun unspecifiedHeightKeepsTheRequestedSize() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Material3_DayNight)
        val item = NavigationRailItemView(context)
        item.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.UNSPECIFIED))
        assertEquals(1000, item.measuredHeight)
    }
}
