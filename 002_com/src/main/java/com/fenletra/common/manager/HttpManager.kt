/*
 * Serves WebView resource requests through one shared OkHttp client and turns the results into
 * WebResourceResponse objects. loadHttpResource handles general http and https URLs: it drops
 * those matching the blocklist, runs the request synchronously, and copies the body, MIME type,
 * charset, headers and status across. loadBSCode answers from repository data instead. It hands
 * back the read end of a pipe at once while a coroutine on the IO dispatcher writes the body.
 * Building the object needs ResManager.context, because the client's disk cache lives under its
 * cacheDir.
 */
package com.fenletra.common.manager

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.fenletra.common.constants.ApiConstants
import com.fenletra.common.http.ApiConfig
import com.fenletra.common.http.interceptor.CacheInterceptor
import com.fenletra.common.http.interceptor.HostSelectionInterceptor
import com.fenletra.common.http.interceptor.NetworkInterceptor
import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.common.repository.impl.MatchRepository
import com.fenletra.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.Collections
import java.util.concurrent.TimeUnit

object HttpManager {

    /**
     * Keeps at most 2 idle connections, each for 60 s, and uses a 150 MB disk cache in
     * cacheDir/web-req-cache. The interceptors run in the order they are added: host selection,
     * then network, then cache.
     */
    val httpClient: OkHttpClient =
        OkCompat.actions(OkHttpClient.Builder())
            .connectionPool(ConnectionPool(2, 60, TimeUnit.SECONDS))
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .cache(
                Cache(
                    File(ResManager.context.cacheDir, "web-req-cache"),
                    150L * 1024 * 1024 // 150 MB
                )
            )
            .addInterceptor(HostSelectionInterceptor())
            .addInterceptor(NetworkInterceptor())
            .addInterceptor(CacheInterceptor())
            .build()

    /**
     * Built with both the DataAPI and LiveAPI services from ApiConfig, and used here only by
     * loadBSCode.
     */
    private val mMatchRepository = MatchRepository(ApiConfig.createApi(DataAPI::class.java), ApiConfig.createApi(LiveAPI::class.java))
    val blacklistedDomains: List<String> =
        listOf(
            // Google Analytics & Tag Manager
            ".google-analytics.com",
            "googletagmanager.com",
            "google-analytics.com",
            // Google Ads
            "googleadservices.com",
            "googlesyndication.com",
            "doubleclick.net",
            // Yandex
            "mc.yandex.ru",
            "yandex.ru/metrika",
            "metrika.yandex.ru",
            "yandex.com/metrika",
            "metrika.yandex.com",
            "yastatic.net",
            // Facebook Pixel
            "facebook.com/tr",
            "connect.facebook.net",
            // Other common trackers
            "hotjar.com",
            "hotjar.io",
            "mixpanel.com",
            "segment.com",
            "segment.io"
        )

    /**
     * Supplies a non-empty phrase for setStatusCodeAndReasonPhrase when OkHttp gives an empty
     * message. Any code not listed becomes "Unknown", so the result is never empty.
     */
    private fun getDefaultReasonPhrase(statusCode: Int): String {
        return when (statusCode) {
            200 -> "OK"
            201 -> "Created"
            202 -> "Accepted"
            204 -> "No Content"
            301 -> "Moved Permanently"
            302 -> "Found"
            304 -> "Not Modified"
            400 -> "Bad Request"
            401 -> "Unauthorized"
            403 -> "Forbidden"
            404 -> "Not Found"
            405 -> "Method Not Allowed"
            408 -> "Request Timeout"
            429 -> "Too Many Requests"
            500 -> "Internal Server Error"
            502 -> "Bad Gateway"
            503 -> "Service Unavailable"
            504 -> "Gateway Timeout"
            else -> "Unknown"
        }
    }

    private fun getMimeTypeFromUrl(url: String): String {
        return when {
            url.contains(".html", ignoreCase = true) || url.contains(".htm", ignoreCase = true) -> "text/html"
            url.contains(".css", ignoreCase = true) -> "text/css"
            url.contains(".json", ignoreCase = true) -> "application/json"
            url.contains(".js", ignoreCase = true) -> "application/javascript"
            url.contains(".xml", ignoreCase = true) -> "application/xml"
            url.contains(".png", ignoreCase = true) -> "image/png"
            url.contains(".jpg", ignoreCase = true) || url.contains(".jpeg", ignoreCase = true) -> "image/jpeg"
            url.contains(".gif", ignoreCase = true) -> "image/gif"
            url.contains(".svg", ignoreCase = true) -> "image/svg+xml"
            url.contains(".ico", ignoreCase = true) -> "image/x-icon"
            url.contains(".woff2", ignoreCase = true) -> "font/woff2"
            url.contains(".woff", ignoreCase = true) -> "font/woff"
            url.contains(".ttf", ignoreCase = true) -> "font/ttf"
            url.contains(".mp4", ignoreCase = true) -> "video/mp4"
            url.contains(".webm", ignoreCase = true) -> "video/webm"
            url.contains(".mp3", ignoreCase = true) -> "audio/mpeg"
            url.contains("/api/", ignoreCase = false) -> "application/json"
            else -> "text/html"
        }
    }

    /**
     * Keeps only sportType and matchId, in that order, and turns a missing parameter into an empty
     * string. For example, "?matchId=7" gives {sportType="", matchId="7"}.
     */
    private fun parseQueryParams(uri: Uri): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        params.put("sportType", uri.getQueryParameter("sportType") ?: "")
        params.put("matchId", uri.getQueryParameter("matchId") ?: "")
        return params
    }

    /**
     * Returns immediately, so a reader of the stream blocks until the coroutine writes the body or
     * closes the pipe. Errors from the repository flow are swallowed by the empty catch.
     */
    fun loadBSCode(url: Uri): WebResourceResponse {
        val out = PipedOutputStream()
        // A piped stream needs its writer and reader on different threads: a write larger than the
        // pipe buffer waits for reads. That is why the writing runs in a separate coroutine.
        val `in`: InputStream = PipedInputStream(out)

        GlobalScope.launch(Dispatchers.IO) {
            val params = parseQueryParams(url)
            mMatchRepository.getBSResponse(
                ApiConstants.INSTANCE.getMATCH_DETAIL_CODES(),
                params,
                true,
            )
                .catch { }
                .collect {
                    // The pipe is only written when a body is present
                    it.body()?.let { str ->
                        try {
                            // toByteArray encodes as UTF-8, which matches the "utf-8" encoding
                            // declared on the returned response.
                            out.write(str.toByteArray())
                            out.flush()
                        } catch (_: Exception) {
                        }
                    }
                }
            // Closing after the flow ends lets the reader see end-of-stream whether the body was
            // written, the write failed partway, or no body came at all.
            try {
                out.close()
            } catch (_: Exception) {
            }
        }

        // The wildcard Access-Control-Allow-Origin header lets a page from any origin read this
        // response.
        return WebResourceResponse("application/json", "utf-8", `in`).apply {
            responseHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*")
        }
    }

    /**
     * Returns null for a null request, a non-http(s) URL, a blocklisted URL, or any exception.
     * Otherwise it blocks the calling thread for up to the client's connect and read timeouts.
     */
    fun loadHttpResource(request: WebResourceRequest?): WebResourceResponse? {
        if (request == null) return null

        val url = request.url.toString()

        // Only handle HTTP/HTTPS requests
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return null
        }

        // Check if URL is blacklisted
        if (blacklistedDomains.any { url.contains(it, ignoreCase = true) }) {
            LogUtils.d("HttpManager", "Blocked blacklisted URL: $url")
            return null
        }

        // The request is sent with no body, and OkHttp rejects a null body for methods that
        // require one, such as POST. The resulting exception is caught below, so such requests end
        // as null.
        var pendingResponse: Response? = null
        try {
            // Build OkHttp request
            val requestBuilder = Request.Builder()
                .url(url)
                .method(request.method, null)

            // Add headers
            request.requestHeaders?.forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            val okHttpRequest = requestBuilder.build()

            // Execute request synchronously
            val response = httpClient.newCall(okHttpRequest).execute()
            pendingResponse = response

            // Convert OkHttp response to WebResourceResponse
            val responseBody = response.body
            // The body stream passes straight to the returned response and is not closed here, so
            // whoever reads the response must consume and close it.
            val inputStream = responseBody?.byteStream()

            val contentType = responseBody?.contentType()
            // For example, "text/html; charset=ISO-8859-1" gives mimeType "text/html" and encoding
            // "ISO-8859-1". A Content-Type with no charset falls back to utf-8.
            val mimeType = contentType?.let { "${it.type}/${it.subtype}" } ?: getMimeTypeFromUrl(url)
            val encoding = contentType?.charset()?.name() ?: "utf-8"
            val statusCode = response.code
            val reasonPhrase = response.message.ifEmpty { getDefaultReasonPhrase(statusCode) }

            return WebResourceResponse(mimeType, encoding, inputStream).apply {
                // OkHttp Headers iterate as name/value pairs; a repeated name keeps its last value
                val headersMap = mutableMapOf<String, String>()
                response.headers.forEach { pair ->
                    headersMap[pair.first] = pair.second
                }
                responseHeaders = headersMap
                setStatusCodeAndReasonPhrase(statusCode, reasonPhrase)
            }

        } catch (e: Exception) {
            // Any failure while building or executing the request is logged, and the caller
            // gets null.
            pendingResponse?.close()
            LogUtils.e("HttpManager", "loadHttpResource failed for url: $url", e)
            return null
        }
    }
}
