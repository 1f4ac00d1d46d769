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

import oc.i0_2;
import oc.k_2;
import oc.l;
import oc.o0_2;

public final class PollingSendCallback implements l {
    public final HttpPolling polling;

    public PollingSendCallback(HttpPolling httpPolling) {
        this.polling = httpPolling;
    }

    @Override
    public final void onFailure(k_2 call, IOException e) {
        // On failure, the batch already drained from the queue is lost. Messages queued in the
        // meantime stay until the next WebSocketSignaling.send, which posts them together with its
        // own.
        this.polling.sending = false;
    }

    @Override
    public final void onResponse(k_2 call, o0_2 response) {
        this.polling.sending = false;
        if (!this.polling.pendingMessages.isEmpty()) {
            HttpPolling httpPolling = this.polling;
            // Send everything queued while the previous request was in flight as one batch
            JsonArray batch = new JsonArray();
            for (Map message : (ConcurrentLinkedQueue<Map>) httpPolling.pendingMessages) {
                JsonElement element = GsonUtils.gson.toJsonTree(message);
                batch.add(element);
            }
            // As in WebSocketSignaling.send, sending is set and the queue cleared before the
            // request goes out. A new callback is attached, so the chain continues until it finds
            // the queue empty.
            httpPolling.sending = true;
            httpPolling.pendingMessages.clear();
            i0_2 client = httpPolling.client;
            String body = GsonExtensionsKt.toJson(batch);
            tb.h_2.b(body);
            client.b(httpPolling.buildRequest(false, true, body)).d(new PollingSendCallback(httpPolling));
        }
    }
}
