package com.fenletra.common.utils

import android.widget.TextView
import com.fenletra.common.base.PageActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The browser requirement: with no browser installed the user is asked to install one. */
@RunWith(RobolectricTestRunner::class)
class BrowserManagerTest {
    @Test
    fun alertWhenNoBrowserIsInstalled() {
        PageActivity.start(tv = true)
        BrowserManager.ensureBrowser()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains("Please install TV browser") && message.contains("Tv Bro"))
    }
}
