/*
 * Keeps up to four reusable RBWebView instances on a stack behind a lazily created singleton.
 * acquireWebView pops a cached view or creates a new one, with JavaScript enabled either way.
 * releaseWebView detaches a returned view, resets its history, client and JavaScript, blanks its
 * page and pushes it back, or destroys it when the stack is full. initPool creates one view to
 * load the preload link when the stack is empty, handing it to a WebPoolWebViewClient along with
 * the pool.
 */
package com.fenletra.common.widget

import android.app.Application
import android.util.Log
import android.view.ViewGroup
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.manager.ResManager
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * WebView 复用池
 */
class WebPool private constructor(){
    companion object {
        val INSTANCE by lazy {
            WebPool()
        }
    }

    private val webViewStack = Stack<RBWebView>()
    /**
     * Released views beyond this count are destroyed instead of cached.
     */
    private val maxCacheCount = 4

    /**
     * Becomes false when constructing a WebView throws and true again on the next success; callers
     * read it through enabledWebView().
     */
    private var enabledWebView = true

    private fun createWebView(): RBWebView? {
        return try {
            RBWebView(ResManager.context).apply {
                settings!!.javaScriptEnabled = true
                settings!!.loadWithOverviewMode = true
                settings!!.useWideViewPort = true
                webViewClient = RBWebViewClient()
                enabledWebView = true
            }
        }catch (ex: Exception){
            enabledWebView = false
            ex.printStackTrace()
            null
        }
    }

    @Synchronized
    fun acquireWebView(): RBWebView? {
        val webView: RBWebView?
        if (webViewStack.isEmpty()) {
            webView = createWebView()
            Log.d("WebPool", "create webview")
        } else {
            webView = webViewStack.pop()
            Log.d("WebPool", "pop webview")
        }
        // JavaScript is switched back on because releaseWebView turns it off for pooled views.
        webView?.settings?.javaScriptEnabled = true
        return webView
    }

    fun enabledWebView(): Boolean {
        return enabledWebView
    }

    @Synchronized
    fun releaseWebView(webView: RBWebView?) {
        // Only views whose context is an Application are pooled, so no cached view holds an
        // Activity.
        if (webView == null || webView.context !is Application) {
            // null, or not created with the application context
            return
        }
        // A view with a non-ViewGroup parent cannot be detached here, so it is neither reset nor
        // pooled.
        if (webView.parent is ViewGroup) {
            (webView.parent as ViewGroup).removeView(webView)
        } else if (webView.parent != null) {
            return
        }
        webView.clearHistory()
        val setting = webView.settings
        webView.webViewClient = RBWebViewClient()
        setting.javaScriptEnabled = false
        // drop the WebView if the stack is full
        if (webViewStack.size >= maxCacheCount) {
            Log.d("WebPool", "releaseWebView stack full")
            webView.destroy()
            return
        }
        // An empty page clears any leftover content before the view is cached.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webViewStack.push(webView)
        Log.d("WebPool", "releaseWebView webview")
    }

    fun initPool(){
        // Preloading runs only while the pool is empty.
        if (!webViewStack.isEmpty()){
            return
        }
        val webView = createWebView() ?: return
        // The work switches straight back to Main, since WebView calls must run on the main
        // thread; the custom client is attached after loadUrl is called.
        GlobalScope.launch(Dispatchers.IO){
            withContext(Dispatchers.Main){
                webView.loadUrl(ParamsManager.getWvHost() + ParamsManager.getPreloadLink())
                webView.webViewClient = WebPoolWebViewClient(this@WebPool, webView)
            }
        }
    }


}
