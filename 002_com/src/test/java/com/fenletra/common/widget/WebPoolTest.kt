package com.fenletra.common.widget

import android.widget.FrameLayout
import com.fenletra.common.manager.ResManager
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The web pool hands out views on the application context and takes them back, off their parent, for reuse. */
@RunWith(RobolectricTestRunner::class)
class WebPoolTest {
    @Test
    fun handsOutAndTakesBackViews() {
        val app = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(app)
        val pool = WebPool.INSTANCE
        val first = pool.acquireWebView()!!
        val second = pool.acquireWebView()!!
        assertNotSame(first, second)

        FrameLayout(app).addView(first)
        pool.releaseWebView(first)
        assertSame(null, first.parent)
        assertSame(first, pool.acquireWebView())
        assertNotSame(second, pool.acquireWebView())
    }
}
