/*
 * Opening links in the system browser. When no browser takes the link, showBrowserHint shows the
 * link in a dialog (at most limitShowTime times per link in this process) so the user can copy it.
 */
package com.fenletra.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.fenletra.common.R

object SystemIntents {
    private const val TAG = "SystemIntents"
    private val hintShown = mutableMapOf<String, Int>()

    private fun viewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

    @JvmStatic
    fun isBrowserInstalled(context: Context): Boolean =
        context.packageManager.queryIntentActivities(viewIntent("https://"), 0).isNotEmpty()

    /** type 2 lets the user pick the browser each time. */
    @JvmStatic
    @JvmOverloads
    fun toBrowser(activity: Activity, url: String?, limitShowTime: Int = 0, type: Int = 0): Boolean {
        if (url.isNullOrEmpty()) return false
        val intent = viewIntent(url)
        return try {
            activity.startActivity(if (type == 2) Intent.createChooser(intent, null) else intent)
            true
        } catch (e: ActivityNotFoundException) {
            LogUtils.w(TAG, "no browser for $url", e)
            if (limitShowTime > 0) showBrowserHint(activity, url, limitShowTime)
            false
        }
    }

    @JvmStatic
    fun showBrowserHint(activity: Activity, url: String, limitShowTime: Int) {
        val shown = hintShown[url] ?: 0
        if (shown >= limitShowTime || activity.isFinishing) return
        hintShown[url] = shown + 1
        AlertDialog.Builder(activity, R.style.alert_dialog_style)
            .setTitle(R.string.open_in_browser)
            .setMessage(url)
            .setPositiveButton(R.string.copy_link) { _, _ ->
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("url", url))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
