package com.fenletra.common.base

import com.fenletra.common.AppEnv
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.entity.AppEnvParams
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** A resumed page of the app's own activity base. */
class PageActivity : BaseActivity() {
    override val pageTag = "Home"

    companion object {
        /** Starts one on an AppCompat theme, with the app's environment set up (tv or phone build). */
        fun start(tv: Boolean = false, dataApi: String = "http://127.0.0.1/", update: Boolean = false, ads: Boolean = false): PageActivity {
            val app = RuntimeEnvironment.getApplication()
            ResManager.get().initContext(app)
            AppEnv.INSTANCE.setup(app, AppEnvParams("sndapp", false, true, "snd", "APP_KVS/params_test", ads,
                dataApi, dataApi, "http://127.0.0.1/", "", "", "", false, "", "", "com.fenletra.app", "3.0.320", 320,
                update, true, tv))
            val controller = Robolectric.buildActivity(PageActivity::class.java)
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
            return controller.setup().get()
        }
    }
}

/** Analytics: a resumed page reports itself alive through GA, under the build's event name with its parameters. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun resumedPageSendsKeepAliveEvent() {
        PageActivity.start(tv = true)
        val deadline = System.currentTimeMillis() + 10_000
        var event: String? = null
        while (event == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            event = ShadowLog.getLogsForTag("FirebaseAnalytics").firstOrNull()?.msg
        }
        assertTrue(event, event!!.startsWith("tv__a_keep_alive "))
        assertTrue(event, event.contains("page_tag=Home") && event.contains("m_device_type=tv")
            && event.contains("app_version=3.0.320(320)"))
    }
}
