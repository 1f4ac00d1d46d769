/*
 * Reacts to WebSocket status events for one WebSocketSignaling. An open and each message go to the
 * listener as polling's do. A close is logged and either passed to the listener or turned into a
 * full close. A failure switches the signaling to HTTP
 * polling and reports the error at most once.
 */
package com.alravo.core.signaling;

import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alravo.core.logger.Log2;
import com.alravo.core.utils.GsonUtils;
import com.alravo.core.utils.EngineException;
import com.alravo.core.utils.EventHandler;
import com.alravo.core.utils.ExceptionReporter;
import com.alravo.core.utils.WsManager.WsManagerListener;

import java.io.EOFException;
import java.net.SocketException;

public final class SignalWsListener extends WsManagerListener {
    public final WebSocketSignaling signaling;

    public SignalWsListener(WebSocketSignaling webSocketSignaling) {
        this.signaling = webSocketSignaling;
    }

    @Override
    public final void handleOpen() {
        this.signaling.connecting = false;
        SignalListener listener = this.signaling.listener;
        if (listener != null) {
            listener.onOpen();
        }
    }

    @Override
    public final void handleMessage(String text) {
        // One JSON message per frame; PollingSignalAdapter expands a "signals" batch.
        JsonObject message = (JsonObject) GsonUtils.fromJson(text, JsonObject.class);
        if (message != null) {
            JsonArray messages = new JsonArray();
            messages.add(message);
            new PollingSignalAdapter(this.signaling).onMessage(messages);
        }
    }

    @Override
    public final void handleClose(int code, String reason) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.signaling.signalName);
        stringBuilder.append(" signal ws connection closed, code:");
        stringBuilder.append(code);
        stringBuilder.append(", reason:");
        stringBuilder.append(reason);
        Log2.info(stringBuilder.toString());
        // Close codes 4000-4999 close the signaling instead of reporting a close
        if (code >= 5000 || code < 4000) {
            SignalListener listener = this.signaling.listener;
            if (listener != null) {
                listener.onClose();
            }
        }
        else {
            this.signaling.close();
        }
        // connecting is cleared in both branches, so a later connect() is accepted again.
        this.signaling.connecting = false;
    }

    @Override
    public final void handleFailure(Throwable t) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.signaling.signalName);
        stringBuilder.append(" signal ws connection failed, reason: ");
        stringBuilder.append(t.getMessage());
        Log2.warn(stringBuilder.toString());
        // A SocketException ends handling here: no polling fallback starts and nothing is
        // reported.
        if (t instanceof SocketException) {
            return;
        }
        WebSocketSignaling signaling = this.signaling;
        // Polling is skipped after a requested close, or while it is already running.
        if (!signaling.normalClosed && !signaling.polling.running) {
            Log2.info(signaling.signalName.concat(" start polling"));
            HttpPolling httpPolling = signaling.polling;
            // closed is reset because an earlier close() or a failed hello leaves it set, and
            // poll() does nothing while it is true.
            httpPolling.closed = false;
            HttpPollingStart onOpened = new HttpPollingStart(httpPolling);
            // The hello POST has an empty body; its response starts the loop through
            // HttpPollingStart.
            httpPolling.client.newCall(httpPolling.buildRequest(true, true, "")).enqueue(new PollingOpenCallback(httpPolling, onOpened));
            HttpPolling pollingForListener = signaling.polling;
            // The adapter routes polling events back to this signaling's listener.
            pollingForListener.listener = new PollingSignalAdapter(signaling);
        }
        // Errors are reported once per signaling, and an EOFException never is. The report posts
        // an EngineException to the reporter's handler under its errorWhat code.
        if (!this.signaling.errorReported && !(t instanceof EOFException)) {
            ExceptionReporter reporter = (ExceptionReporter) ExceptionReporter.instance.getValue();
            EngineException engineException = new EngineException(t);
            EventHandler handler = reporter.handler;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = handler.errorWhat;
                message.obj = engineException;
                handler.sendMessage(message);
            }
            this.signaling.errorReported = true;
        }
    }
}
