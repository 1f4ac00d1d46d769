/*
 * The app's WebView, made on the application context so WebPool can keep and reuse it.
 */
package com.fenletra.common.widget

import android.content.Context
import android.webkit.WebView

class RBWebView(context: Context) : WebView(context)
