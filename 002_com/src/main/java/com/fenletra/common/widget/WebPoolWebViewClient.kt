/*
 * The client of WebPool's preloading web view: once the preload page has loaded, the view goes back
 * into the pool, warm (its requests, through RBWebViewClient, fill HttpManager's cache).
 */
package com.fenletra.common.widget

import android.webkit.WebView

class WebPoolWebViewClient(private val pool: WebPool, private val webView: RBWebView) : RBWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pool.releaseWebView(webView)
    }
}
