package com.fenletra.common.utils

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.fenletra.common.base.PageActivity
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.widget.UpdateAppDialog
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** In-app update: the params name a newer release, AppUpdate offers it, the APK comes from the server and goes to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val server = MockWebServer()
    private val apk = "apk-321-bytes"
    private var forceType = 0

    @After
    fun stop() {
        server.shutdown()
    }

    @Test
    fun updateIsDownloadedAndInstalledAndForceModeKeepsTheDialog() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/api/common/params" -> MockResponse().setBody(RBCrypto.rot47("""{"versionInfo":{"vName":"3.0.321",
                    "vCode":321,"forceType":$forceType,"apkUrl":"${server.url("/app-321.apk")}"}}"""))
                "/app-321.apk" -> MockResponse().setBody(apk)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val activity = PageActivity.start(dataApi = server.url("/").toString(), update = true)
        runBlocking { GlobalManager.refreshGlobalInfo().join() }

        DeferredInitTask(5).run()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag(UpdateAppDialog.TAG) as UpdateAppDialog
        assertEquals("New version 3.0.321 released", dialog.binding.tvTitle.text.toString())
        assertEquals(View.VISIBLE, dialog.binding.tvCancel.visibility)

        dialog.binding.tvDownload.performClick()
        var install: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (install == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            install = shadowOf(activity).nextStartedActivity
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content://com.fenletra.launcher.fileprovider/apk/app.apk", install.data.toString())
        assertEquals(apk, File(activity.cacheDir, "apk/app.apk").readText())

        // A release whose forceType is the home's FORCE_TYPE comes forced: no cancel, and Back keeps the dialog
        forceType = 1
        runBlocking { GlobalManager.refreshGlobalInfo().join() }
        dialog.dismissNow()
        DeferredInitTask(5).run()
        ShadowLooper.idleMainLooper()
        val forced = activity.supportFragmentManager.findFragmentByTag(UpdateAppDialog.TAG) as UpdateAppDialog
        assertEquals(View.GONE, forced.binding.tvCancel.visibility)
        forced.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        forced.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertTrue(forced.dialog!!.isShowing)
    }
}
