/*
 * Checks through SystemIntents whether a browser is installed for the current activity. When none
 * is, it shows a cancelable alert in English and Spanish asking the user to install one, with an
 * OK button that closes it; when a browser exists, nothing is shown.
 */
package com.fenletra.common.utils

import androidx.appcompat.app.AlertDialog
import com.fenletra.common.R

object BrowserManager {
    private val TAG = this.javaClass.simpleName

    fun ensureBrowser() {
        // Requires an activity to be current: the !! here and in the builder throws when
        // AppManager.currentActivity() returns null.
        val isInstalled = SystemIntents.isBrowserInstalled(AppManager.currentActivity()!!)
        LogUtils.d(TAG, "ensureBrowser, exist:$isInstalled")
        if (isInstalled) return

        AlertDialog.Builder(AppManager.currentActivity()!!, R.style.alert_dialog_style).let {
            it.setTitle("Support Free Content / Soporte de contenido gratuito")
            it.setMessage(
                arrayOf(
                    "Please install TV browser before use, such as " +
                            "BrowseHere, Tv Bro, etc.",
                    "Instale el navegador de TV antes de usarlo, como " +
                            "BrowseHere, Tv Bro, etc."
                ).joinToString("\n\n")
            )
            it.setCancelable(true)
            it.setPositiveButton("OK", null)
            it.create()
        }.apply { show() }.let { dialog ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                dialog.dismiss()
            }
        }
    }
}
