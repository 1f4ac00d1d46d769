package com.fenletra.common.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import com.fenletra.common.manager.ResManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The device-type job: TV screens or phone screens. */
@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(context)
    }

    @Test
    fun televisionUiModeIsTv() {
        shadowOf(context.packageManager).setSystemFeature("android.hardware.touchscreen", true)
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertTrue(DeviceUtils.isTVDeviceType())
    }

    @Test
    fun touchPhoneIsNotTvButKnownTvModelIs() {
        shadowOf(context.packageManager).setSystemFeature("android.hardware.touchscreen", true)
        assertFalse(DeviceUtils.isTVDeviceType())

        ShadowBuild.setBrand("Amazon")
        ShadowBuild.setModel("AFTMM")
        assertTrue(DeviceUtils.isTVDeviceType())
    }
}
