package com.fenletra.common.ui.player

import androidx.lifecycle.LiveData
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.proto.common.PBSportType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.ActivationStandIn
import standin.StandIns
import java.util.concurrent.TimeUnit

/** A match's stream groups from the DATA_API host; its first stream played through PPManager.hlsInject. */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    @Test
    fun streamGroupsThenFirstStreamThenUnknownMatch() {
        StandIns.start().serve(ActivationStandIn(), *ActivationStandIn.HOSTS).use {
            val viewModel = PlayerViewModel()
            viewModel.init(1001, PBSportType.ST_FOOTBALL)
            val groups = waitFor(viewModel.streamGroupData) { true }
            assertEquals(listOf("English", "Spanish"), groups.map { it.name })
            assertEquals(listOf("HD", "SD"), groups[0].streams.map { it.name })
            assertTrue(waitFor(viewModel.playerStreamState) { true }.initStatus)

            viewModel.onPlayFirst()
            val played = waitFor(viewModel.playerStreamState) { it.playUrl.isNotEmpty() }
            assertEquals(11L, viewModel.currentStream.value!!.streamId)
            assertEquals("https://apis-data10.api-host.example/live/11/index.m3u8", played.sourceUrl)

            viewModel.init(999, PBSportType.ST_FOOTBALL)
            val failed = waitFor(viewModel.matchData) { it.loadStatus == LoadStatus.LOAD_FAIL }
            assertEquals("match not found: 999", failed.message)
        }
    }

    private fun <T> waitFor(data: LiveData<T>, done: (T) -> Boolean): T {
        for (i in 0 until 300) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            data.value?.let { if (done(it)) return it }
            Thread.sleep(100)
        }
        throw AssertionError("no value: ${data.value}")
    }
}
