package com.fenletra.common.manager

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import app.player.ui.DirectLinkDialog
import com.fenletra.common.base.PageActivity
import com.fenletra.common.model.entity.PlayerDirectLink
import com.fenletra.common.utils.RBCrypto
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Direct-link ads: the strategy of the user's region from the "common:ad:app" param, shown up to its cap per time frame,
 *  its dialog opening the link. */
@RunWith(RobolectricTestRunner::class)
class DirectLinkManagerTest {
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
    }

    @Test
    fun directLinkShownWithinTheCapAndRefusedPastIt() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/api/common/params" -> MockResponse().setBody(RBCrypto.rot47("""{"common:ad:app":{"appClient":[
                    {"region":["AS"],"playerDirectLink":{"enable":true,"timeFrameSeconds":60,"timeFrameLimit":9}},
                    {"region":["EU-DE"],"playerDirectLink":{"enable":true,"timeFrameSeconds":3600,"timeFrameLimit":2,
                    "link":"https://sponsor.example/dl"}}]}}"""))
                "/api-cf/user/info" -> MockResponse().setHeader("Ruserinfo", "EU|DE|10.0.0.1")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val activity = PageActivity.start(dataApi = server.url("/").toString(), ads = true)
        runBlocking { GlobalManager.refreshGlobalInfo().join() }
        assertEquals(false to null, DirectLinkManager.loadDirectLinkByApp())

        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web.browser"; name = "Browse" } }
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE)
        shadowOf(activity.packageManager).addResolveInfoForIntent(view, browser)
        val link = PlayerDirectLink(true, 3600, 2, "https://sponsor.example/dl")
        assertEquals(true to link, DirectLinkManager.loadDirectLinkByApp())

        // The dialog of the handed-out link opens it in the browser on confirm
        val dialog = DirectLinkDialog(activity, link).apply { show() }
        dialog.findViewById<View>(com.fenletra.app.R.id.tv_confirm)!!.performClick()
        assertEquals("https://sponsor.example/dl", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
        assertEquals(true to link, DirectLinkManager.loadDirectLinkByApp())
        assertEquals(true to null, DirectLinkManager.loadDirectLinkByApp())
    }
}
