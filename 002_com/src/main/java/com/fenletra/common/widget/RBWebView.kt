/*
 * The app's WebView, made on the application context so WebPool can keep and reuse it; stopScroll ends a fling.
 */
package com.fenletra.common.widget

import android.content.Context
import android.webkit.WebView

class RBWebView(context: Context) : WebView(context) {
    /** Ends a running fling, before the player's tabs scroll back to the top. */
    fun stopScroll() = flingScroll(0, 0)
}
