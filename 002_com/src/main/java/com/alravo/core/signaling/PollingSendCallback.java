/*
 * Callback for a POST that carries queued outgoing messages. On success it sends whatever was
 * queued in the meantime as the next batch, and the shared sending flag keeps at most one send
 * request in flight.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.alravo.core.utils.GsonExtensionsKt;
import com.alravo.core.utils.GsonUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class PollingSendCallback implements Callback {
    public final HttpPolling polling;

    public PollingSendCallback(HttpPolling httpPolling) {
        this.polling = httpPolling;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // On failure, the batch already drained from the queue is lost. Messages queued in the
        // meantime stay until the next WebSocketSignaling.send, which posts them together with its
        // own.
        this.polling.sending = false;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        response.close();
        this.polling.sending = false;
        if (!this.polling.pendingMessages.isEmpty()) {
            HttpPolling httpPolling = this.polling;
            // Send everything queued while the previous request was in flight as one batch
            JsonArray batch = new JsonArray();
            ConcurrentLinkedQueue<Map> queue = (ConcurrentLinkedQueue<Map>) httpPolling.pendingMessages;
            Map message;
            while ((message = queue.poll()) != null) {
                JsonElement element = GsonUtils.gson.toJsonTree(message);
                batch.add(element);
            }
            // As in WebSocketSignaling.send, sending is set and the queue drained before the
            // request goes out. A new callback is attached, so the chain continues until it finds
            // the queue empty.
            httpPolling.sending = true;
            OkHttpClient client = httpPolling.client;
            String body = GsonExtensionsKt.toJsonOrNull(batch);
            client.newCall(httpPolling.buildRequest(false, true, body)).enqueue(new PollingSendCallback(httpPolling));
        }
    }
}
