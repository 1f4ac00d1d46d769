/*
 * Streams a URL to a file on an IO coroutine and reports progress and the outcome through
 * LiveData. The singleton holds one OkHttpClient with long read and write timeouts. Each
 * downloadFile call returns a fresh LiveData that starts at LOADING, gets a LOADING update with
 * bytes written and total after every chunk, and ends with LOAD_SUCCESS or LOAD_FAIL. A download
 * succeeds only when the server reports a length and the file on disk matches it.
 */
package com.fenletra.common.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.model.state.DownloadState
import com.fenletra.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class DownloadManager private constructor() {

    companion object {
        private val INSTANCE = DownloadManager()
        fun get() = INSTANCE
    }

    private val TAG = "DownloadManager"

    /**
     * One client serves every download; the builder from OkCompat.actions is configured
     * further, and the 300-second read timeout allows slow, large bodies.
     */
    private var client: OkHttpClient = OkCompat.actions(OkHttpClient().newBuilder())
        .apply {
            retryOnConnectionFailure(true)
            followRedirects(true)
            followSslRedirects(true)
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(300, TimeUnit.SECONDS)
            writeTimeout(300, TimeUnit.SECONDS)
        }
        .build()

    fun downloadFile(
        url: String,
        destination: File
    ): LiveData<DownloadState> {
        // Returned at once in LOADING, so observers have a state before the request starts.
        val liveData = MutableLiveData(DownloadState(LoadStatus.LOADING))

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The identity encoding asks for an uncompressed body, so the reported length can
                // be compared with the size of the written file.
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Accept-Encoding", "identity")
                    .build()

                val response = client.newCall(request).execute()

                // A non-2xx response posts LOAD_FAIL before the destination file is opened.
                if (!response.isSuccessful) {
                    response.close()
                    liveData.postValue(DownloadState(LoadStatus.LOAD_FAIL))
                    return@launch
                }

                val body = response.body!!
                val contentLength = body.contentLength()
                val contentEncoding = response.headers["Content-Encoding"]
                LogUtils.d(TAG, "body length=$contentLength, contentType=${body.contentType()}, encoding=$contentEncoding")
                // An unknown length (-1, as with chunked bodies) is thrown into the catch and
                // posts LOAD_FAIL, because progress and the final size check both need a total.
                if (contentLength == -1L) {
                    response.close()
                    throw IOException("unknown response body with contentLength $contentLength")
                }

                destination.parentFile?.let { parentDir ->
                    if (!parentDir.exists()) {
                        parentDir.mkdirs()
                    }
                }

                val buffer = ByteArray(8192)
                var bytesWrite = 0L
                // use closes both streams even when a read or write throws; FileOutputStream
                // truncates any file already at the destination.
                body.byteStream().use { inputStream ->
                    FileOutputStream(destination).use { outputStream ->
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1) {
                                break
                            }
                            outputStream.write(buffer, 0, read)
                            bytesWrite += read
                            // postValue from the IO thread may merge rapid updates, so observers
                            // always see the latest progress but not every chunk.
                            liveData.postValue(DownloadState(LoadStatus.LOADING, bytesWrite, contentLength))
                        }
                        outputStream.flush()
                    }
                }
                val actualLength = destination.length()
                LogUtils.e(TAG, "download check, expected=$contentLength, actual=$actualLength")
                // For example, an expected 1000 bytes with 900 on disk posts LOAD_FAIL; a declared
                // length of 0 skips this check.
                if (contentLength > 0 && actualLength != contentLength) {
                    LogUtils.e(TAG, "download incomplete, expected=$contentLength, actual=$actualLength")
                    liveData.postValue(DownloadState(LoadStatus.LOAD_FAIL))
                    return@launch
                }
                liveData.postValue(DownloadState(LoadStatus.LOAD_SUCCESS))
            } catch (e: IOException) {
                liveData.postValue(DownloadState(LoadStatus.LOAD_FAIL))
            } catch (e: IllegalArgumentException) {
                liveData.postValue(DownloadState(LoadStatus.LOAD_FAIL))
            }
        }
        return liveData
    }
}
