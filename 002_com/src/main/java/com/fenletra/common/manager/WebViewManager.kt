/*
 * The app version the WebView pages are told (App sets it at start).
 */
package com.fenletra.common.manager

object WebViewManager {
    var appVersion: String = ""
}
