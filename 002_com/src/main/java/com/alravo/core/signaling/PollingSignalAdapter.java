/*
 * Bridges HTTP polling events into the SignalListener of a WebSocketSignaling. It unpacks batched
 * signals and records the protocol version on open. A polling close or error becomes a listener
 * close, unless the WebSocket is connected again and has taken over.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alravo.core.dash.StackTraceFormatter;
import com.alravo.core.dash.ThrowableExtensionsKt;
import com.alravo.core.logger.Log2;
import com.alravo.core.utils.GsonExtensionsKt;

import java.util.Objects;

public final class PollingSignalAdapter implements PollingListener {
    public final WebSocketSignaling signaling;

    public PollingSignalAdapter(WebSocketSignaling webSocketSignaling) {
        this.signaling = webSocketSignaling;
    }

    @Override
    public final void onClose() {
        if (this.signaling.wsManager.isWsConnected()) {
            return;
        }
        SignalListener listener = this.signaling.listener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public final void onError(Exception exception) {
        if (this.signaling.wsManager.isWsConnected()) {
            return;
        }
        if (exception != null) {
            // exception is null when the hello response was not a JSON object; only real
            // exceptions are logged with their stack trace.
            Log2.error(StackTraceFormatter.format(ThrowableExtensionsKt.stackTraceWriter(exception, "<this>"), exception));
        }
        SignalListener listener = this.signaling.listener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public final void onMessage(JsonArray msgs) {
        WebSocketSignaling signaling = this.signaling;
        SignalListener listener = signaling.listener;
        // Without a listener, the whole batch is dropped.
        if (listener != null) {
            for (JsonElement element : msgs) {
                JsonObject message = element.getAsJsonObject();
                // A message whose action is "signals" holds an array under "data" and is expanded
                // into single signals. Any other message is passed on as is, with the signal name.
                if (Objects.equals(GsonExtensionsKt.getString(message, "action"), "signals")) {
                    WebSocketSignaling.dispatchSignals(signaling, GsonExtensionsKt.getArray(message, "data"));
                    continue;
                }
                listener.onMessage(message, signaling.signalName);
            }
        }
    }

    @Override
    public final void onOpen(int version) {
        // The version decides between the "to" and "to_peer_id" fields in later sends; it is
        // written here on the HTTP callback thread.
        this.signaling.protocolVersion = version;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.signaling.signalName);
        stringBuilder.append(" polling opened, version ");
        stringBuilder.append(this.signaling.protocolVersion);
        Log2.info(stringBuilder.toString());
        WebSocketSignaling signaling = this.signaling;
        // connecting is cleared so a later connect() is not refused.
        signaling.connecting = false;
        SignalListener listener = signaling.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }
}
