/*
 * WebView set-up: from API 28 each process other than the main one keeps its WebView data in its own
 * directory, as a WebView data directory cannot be shared between processes.
 */
package com.fenletra.common.utils.web

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView

class WebUtils {
    companion object {
        fun setWebViewPath(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = Application.getProcessName()
                if (processName != context.packageName) WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
