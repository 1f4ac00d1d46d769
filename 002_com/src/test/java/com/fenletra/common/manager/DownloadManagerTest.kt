package com.fenletra.common.manager

import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.model.state.DownloadState
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The in-app update download: the APK is written to the cache and the LiveData ends in success or failure. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val server = MockWebServer()

    @After
    fun stop() {
        server.shutdown()
    }

    private fun download(name: String, file: File): List<DownloadState> {
        val states = mutableListOf<DownloadState>()
        DownloadManager.get().downloadFile(server.url("/$name").toString(), file).observeForever { states.add(it) }
        val deadline = System.currentTimeMillis() + 10_000
        while (states.last().loadStatus == LoadStatus.LOADING && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return states
    }

    @Test
    fun downloadsTheApkAndFailsWithoutALength() {
        server.enqueue(MockResponse().setBody("apk-bytes"))
        server.enqueue(MockResponse().setChunkedBody("apk-bytes", 4))
        server.start()
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "apk")

        val ok = download("app.apk", File(dir, "app.apk"))
        assertEquals(LoadStatus.LOAD_SUCCESS, ok.last().loadStatus)
        assertEquals("apk-bytes", File(dir, "app.apk").readText())

        val unknownLength = download("chunked.apk", File(dir, "chunked.apk"))
        assertEquals(LoadStatus.LOAD_FAIL, unknownLength.last().loadStatus)
    }
}
