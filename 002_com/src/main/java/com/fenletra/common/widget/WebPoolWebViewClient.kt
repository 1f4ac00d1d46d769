/*
 * The client of WebPool's preloading web view: once the preload page has loaded, the view goes back
 * into the pool, warm.
 */
package com.fenletra.common.widget

import android.webkit.WebView
import android.webkit.WebViewClient

class WebPoolWebViewClient(private val pool: WebPool, private val webView: RBWebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pool.releaseWebView(webView)
    }
}
