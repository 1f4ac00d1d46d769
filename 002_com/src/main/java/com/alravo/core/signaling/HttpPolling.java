/*
 * HTTP fallback transport for one signaling address. It derives an HTTP base URL, sends a hello
 * request, runs a long-poll loop and posts outgoing batches, sharing its flags and queue with the
 * callback classes. The loop starts only after PollingOpenCallback marks it running. close() stops
 * further polls and cancels the outstanding one.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.alravo.core.abs.mpd.manifest.UrlJoiner;
import com.alravo.core.utils.DnsHolder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpPolling {
    public final String baseUrl;
    /**
     * Latest loop request, kept so close() can cancel it.
     */
    public volatile Call call;
    public final OkHttpClient client;
    /**
     * closed and running are read on callback threads: closed makes poll() do nothing, and running
     * marks a hello that got a response.
     */
    public volatile boolean closed;
    public JsonArray lastMessages;
    public long lastRequestTime;
    public PollingSignalAdapter listener;
    /**
     * Outgoing messages that wait while a send is in flight; each POST drains the whole queue into
     * one JSON array.
     */
    public final ConcurrentLinkedQueue pendingMessages;
    public volatile boolean running;
    public int retryCount;
    public volatile boolean sending;

    public HttpPolling(String addr) {
        this.pendingMessages = new ConcurrentLinkedQueue<>();
        // The base URL is addr with its scheme swapped: "wss" becomes "https" and "ws" becomes
        // "http"; the rest of addr is kept as it is.
        this.baseUrl = StringsKt.startsWith(addr, "wss", false)
                ? "https" + addr.substring(3)
                : StringsKt.startsWith(addr, "ws", false) ? "http" + addr.substring(2) : addr;
        OkHttpClient.Builder builder = ((OkHttpClient) DnsHolder.clientFactory.getInstance()).newBuilder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        builder.callTimeout(0L, timeUnit);
        builder.readTimeout(0L, timeUnit);
        builder.connectTimeout(0L, timeUnit);
        builder.retryOnConnectionFailure(false);
        this.client = builder.build();
    }

    public final void close() {
        // close() acts only while running, so a polling whose hello never succeeded emits no
        // onClose.
        if (this.running) {
            // closed is set first so a callback arriving during cancellation cannot start another
            // poll.
            this.closed = true;
            this.running = false;
            Call call = this.call;
            if (call != null) {
                call.cancel();
            }
            PollingSignalAdapter listener = this.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public final Request buildRequest(boolean hello, boolean post, String content) {
        String url = this.baseUrl;
        if (hello) {
            // The hello variant appends "&hello" to the base URL; for example, buildRequest(true,
            // true, "") is the open request with an empty JSON body.
            url = UrlJoiner.join(new StringBuilder(), this.baseUrl, "&hello");
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Only POST requests carry a body, typed as UTF-8 JSON; loop requests pass post as false.
        if (post) {
            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            requestBuilder.method("POST", RequestBody.create(content, mediaType));
        }
        return requestBuilder.build();
    }

    public static final void poll(HttpPolling httpPolling) {
        if (!httpPolling.closed) {
            // lastRequestTime is the start time that PollingLoopCallback uses to space out
            // repeated answers.
            httpPolling.lastRequestTime = System.currentTimeMillis();
            Call call = httpPolling.client.newCall(httpPolling.buildRequest(false, false, ""));
            call.enqueue(new PollingLoopCallback(httpPolling));
            httpPolling.call = call;
            if (httpPolling.closed) {
                call.cancel();
            }
        }
    }
}
