/*
 * The client of the web views WebPool hands out: their requests go through HttpManager, the page's match
 * "BS" data request (a /common/bs URL with sportType and matchId) to loadBSCode, the others to
 * loadHttpResource. A blocklisted URL gets an empty answer, so the view does not fetch it itself.
 */
package com.fenletra.common.widget

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenletra.common.constants.ApiConstants
import com.fenletra.common.manager.HttpManager
import java.io.ByteArrayInputStream

open class RBWebViewClient : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url ?: return null
        if (url.path.orEmpty().endsWith(ApiConstants.LIVE_API_LIVE_BS)) return HttpManager.loadBSCode(url)
        if (HttpManager.blacklistedDomains.any { url.toString().contains(it, ignoreCase = true) }) {
            return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
        }
        return HttpManager.loadHttpResource(request)
    }
}
