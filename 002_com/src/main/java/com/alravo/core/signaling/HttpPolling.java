/*
 * HTTP fallback transport for one signaling address. It derives an HTTP base URL, sends a hello
 * request, runs a long-poll loop and posts outgoing batches, sharing its flags and queue with the
 * callback classes. The loop starts only after PollingOpenCallback marks it running. close() stops
 * further polls and cancels the outstanding one.
 */
package com.alravo.core.signaling;

import bc.u_2;

import c7.v_2;

import com.google.gson.JsonArray;
import com.alravo.core.abs.mpd.manifest.UrlJoiner;
import com.alravo.core.utils.DnsHolder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import oc.e0_2;
import oc.h0_2;
import oc.i0_2;
import oc.k0_2;
import oc.k_2;

public final class HttpPolling {
    public final String baseUrl;
    /**
     * Latest loop request, kept so close() can cancel it.
     */
    public k_2 call;
    public final i0_2 client;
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
        // The base URL comes from addr using the "wss"/"https" pair when the "wss" test passes,
        // and the "ws"/"http" pair otherwise.
        this.baseUrl = u_2.n0(addr, "wss", false) ? u_2.l0(addr, "wss", "https") : u_2.l0(addr, "ws", "http");
        h0_2 builder = ((i0_2) DnsHolder.httpClient.a()).a();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        builder.x = qc.b_2.b("timeout", 0L, timeUnit);
        builder.f(0L, timeUnit);
        builder.b(0L, timeUnit);
        builder.f = false;
        this.client = new i0_2(builder);
    }

    public final void close() {
        // close() acts only while running, so a polling whose hello never succeeded emits no
        // onClose.
        if (this.running) {
            // closed is set first so a callback arriving during cancellation cannot start another
            // poll.
            this.closed = true;
            this.running = false;
            k_2 call = this.call;
            if (call != null) {
                ((tc.h_2) call).cancel();
            }
            PollingSignalAdapter listener = this.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public final k0_2 buildRequest(boolean hello, boolean post, String content) {
        String url = this.baseUrl;
        if (hello) {
            // The hello variant appends "&hello" to the base URL; for example, buildRequest(true,
            // true, "") is the open request with an empty JSON body.
            url = UrlJoiner.join(new StringBuilder(), this.baseUrl, "&hello");
        }
        v_2 requestBuilder = new v_2(8);
        requestBuilder.D(url);
        // Only POST requests carry a body, typed as UTF-8 JSON; loop requests pass post as false.
        if (post) {
            Pattern pattern = e0_2.e;
            e0_2 mediaType = yc.l.j("application/json; charset=utf-8");
            requestBuilder.s("POST", oc.b_2.c(content, mediaType));
        }
        return requestBuilder.j();
    }

    public static final void poll(HttpPolling httpPolling) {
        if (!httpPolling.closed) {
            // lastRequestTime is the start time that PollingLoopCallback uses to space out
            // repeated answers.
            httpPolling.lastRequestTime = System.currentTimeMillis();
            tc.h_2 call = httpPolling.client.b(httpPolling.buildRequest(false, false, ""));
            call.d(new PollingLoopCallback(httpPolling));
            httpPolling.call = call;
        }
    }
}
