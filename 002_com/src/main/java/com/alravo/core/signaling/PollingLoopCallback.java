/*
 * Callback for each long-poll request of the loop. Every response hands its messages to the
 * listener and then schedules the next poll, so the loop keeps one request outstanding. Failures
 * retry a bounded number of times before the loop stops and reports an error.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.alravo.core.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PollingLoopCallback implements Callback {
    public final HttpPolling polling;

    public PollingLoopCallback(HttpPolling httpPolling) {
        this.polling = httpPolling;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            return;
        }
        // Failures that arrive while the polling is not running are ignored, with no retry and no
        // report.
        if (this.polling.running) {
            HttpPolling httpPolling = this.polling;
            int retryCount = httpPolling.retryCount;
            // retryCount starts at 0 and the test is <= 3, so four consecutive retries happen;
            // once retryCount is 4, the next failure stops the loop and reports onError.
            if (retryCount <= 3) {
                retryCount++;
                httpPolling.retryCount = retryCount;
                HttpPolling.poll(httpPolling);
            } else {
                httpPolling.running = false;
                PollingSignalAdapter listener = this.polling.listener;
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        JsonArray messages;
        // Any response resets the retry budget, so only consecutive failures count.
        this.polling.retryCount = 0;
        ResponseBody body = response.body();
        if (body != null) {
            messages = (JsonArray) GsonUtils.fromJson(body.string(), JsonArray.class);
        } else {
            messages = null;
        }
        if (messages != null) {
            PollingSignalAdapter listener = this.polling.listener;
            if (listener != null) {
                listener.onMessage(messages);
            }
        }
        long now = System.currentTimeMillis();
        HttpPolling httpPolling = this.polling;
        // elapsed runs from the start of the request that just answered. For example, a repeat
        // that arrives after 3000 ms sleeps 7000 ms, so the next poll starts 10 seconds after the
        // previous one.
        long elapsed = now - httpPolling.lastRequestTime;
        JsonArray lastMessages = httpPolling.lastMessages;
        // Slow down when the server repeats the same messages within 10 seconds
        if (lastMessages != null && lastMessages.equals(messages) && elapsed < 10000L) {
            try {
                Thread.sleep(10000 - elapsed);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        // The current batch, possibly null, becomes the reference for the next repeat check;
        // poll() then sends the next request unless the polling was closed in the meantime.
        HttpPolling next = this.polling;
        next.lastMessages = messages;
        HttpPolling.poll(next);
    }
}
