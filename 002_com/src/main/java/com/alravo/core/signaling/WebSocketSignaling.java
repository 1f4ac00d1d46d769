/*
 * One signaling channel that talks over a reconnecting WebSocket and falls back to HTTP polling on
 * the same address. Outgoing messages go through send, which uses polling when it runs and
 * otherwise writes to the socket. Incoming polling messages arrive through PollingSignalAdapter,
 * and socket status through SignalWsListener. connect sets connecting and those listeners clear
 * it; close sets normalClosed to stop the polling fallback. protocolVersion, set when polling
 * opens, decides how outgoing messages address the peer.
 */
package com.alravo.core.signaling;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.alravo.core.abs.mpd.manifest.UrlJoiner;
import com.alravo.core.utils.DnsHolder;
import com.alravo.core.logger.Log2;
import com.alravo.core.logger.LogConfig;
import com.alravo.core.tracking.AppContextHolder;
import com.alravo.core.utils.GsonExtensionsKt;
import com.alravo.core.utils.GsonUtils;
import com.alravo.core.utils.WsManager.WsConnection;
import com.alravo.core.utils.WsManager.WsConnectionBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import okhttp3.OkHttpClient;

public final class WebSocketSignaling implements Signaling {
    public boolean connecting;
    public boolean errorReported;
    /**
     * Peer of the last reject sent; sendReject skips a repeat for the same peer.
     */
    public String lastRemotePeerId;
    public SignalListener listener;
    /**
     * Set by close() and cleared by reconnect(); while it is set, a socket failure does not start
     * polling.
     */
    public boolean normalClosed;
    public final HttpPolling polling;
    /**
     * Written by the polling callback; version 50 and above use the "to" field and batched
     * "signals" messages.
     */
    public volatile int protocolVersion;
    public final String signalName;
    public final WsConnection wsManager;

    public WebSocketSignaling(List domains, String query, String signalName) {
        this.signalName = signalName;
        // addr joins a random entry of domains with the query string; the polling
        // and the socket both use it.
        String addr = UrlJoiner.join(new StringBuilder(), (String) CollectionsKt.random(domains, Random.Default), query);
        this.polling = new HttpPolling(addr);
        if (LogConfig.isDebug()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("websocket ");
            stringBuilder.append(signalName);
            stringBuilder.append(" addr\uff1a");
            stringBuilder.append(addr);
            Log2.debug(stringBuilder.toString());
        }
        // Random reconnect interval between 15 and 60 seconds
        int reconnectSeconds = Random.Default.nextInt(15, 60 + 1);
        OkHttpClient.Builder builder = ((OkHttpClient) DnsHolder.clientFactory.getInstance()).newBuilder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.pingInterval(95L, timeUnit);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        Context context = AppContextHolder.context;
        WsConnectionBuilder wsConnectionBuilder = new WsConnectionBuilder(context);
        wsConnectionBuilder.wsUrl = addr;
        // The interval is stored in milliseconds; for example, 20 seconds becomes 20000.
        wsConnectionBuilder.reconnectInterval = reconnectSeconds * 1000;
        wsConnectionBuilder.reconnectMultiplier = 1.3;
        wsConnectionBuilder.httpClient = client;
        wsConnectionBuilder.domains = domains;
        this.wsManager = new WsConnection(wsConnectionBuilder);
        // Socket status events go to SignalWsListener, which starts the polling fallback on
        // failure.
        this.wsManager.statusListener = new SignalWsListener(this);
    }

    /**
     * Expands a batched "signals" payload: each element is passed on as its own message. An
     * element without "action" gets "signal", so it looks like a single sendSignal message; an
     * existing action is kept.
     */
    public static final void dispatchSignals(WebSocketSignaling signaling, JsonArray signals) {
        for (JsonElement element : signals) {
            JsonObject message = element.getAsJsonObject();
            if (!message.has("action")) {
                message.add("action", new JsonPrimitive("signal"));
            }
            SignalListener listener = signaling.listener;
            if (listener != null) {
                listener.onMessage(message, signaling.signalName);
            }
        }
    }

    @Override
    public final void close() {
        // A second close does nothing and leaves normalClosed unchanged.
        if (this.isClosed()) {
            return;
        }
        this.wsManager.stopConnect();
        this.polling.close();
        // normalClosed keeps SignalWsListener from starting polling on a later socket failure.
        this.normalClosed = true;
    }

    @Override
    public final boolean connect() {
        // A connect already in progress returns false; a socket close or a polling open clears
        // connecting.
        if (this.connecting) {
            return false;
        }
        this.connecting = true;
        WsConnection wsConnection = this.wsManager;
        wsConnection.destroyWs = false;
        wsConnection.startConnect();
        return true;
    }

    @Override
    public final void destroy() {
        // The listener is dropped first, so the onClose that polling.close() raises through the
        // adapter reaches no listener; the polling adapter is then detached.
        this.listener = null;
        this.close();
        HttpPolling httpPolling = this.polling;
        httpPolling.close();
        httpPolling.listener = null;
    }

    @Override
    public final boolean getConnecting() {
        return this.connecting;
    }

    @Override
    public final boolean getNormalClosed() {
        return this.normalClosed;
    }

    @Override
    public final String getSignalName() {
        return this.signalName;
    }

    @Override
    public final boolean isBackupConnected() {
        return false;
    }

    @Override
    public final boolean isClosed() {
        WsConnection wsConnection = this.wsManager;
        int status;
        synchronized (wsConnection) {
            status = wsConnection.currentStatus;
        }
        // Closed requires both transports to be down: socket status -1 and polling not running.
        return status == -1 && !this.polling.running;
    }

    @Override
    public final boolean isOpen() {
        boolean open = true;
        // Running polling counts as open whatever the socket's state; otherwise only socket status
        // 1 does.
        if (!this.polling.running) {
            WsConnection wsConnection = this.wsManager;
            int status;
            synchronized (wsConnection) {
                status = wsConnection.currentStatus;
            }
            if (status != 1) {
                open = false;
            }
        }
        return open;
    }

    @Override
    public final boolean reconnect(String reason) {
        WsConnection wsConnection = this.wsManager;
        int status;
        synchronized (wsConnection) {
            status = wsConnection.currentStatus;
        }
        // With the socket at status 1 there is nothing to do and false is returned. Otherwise
        // normalClosed is cleared so a new failure can fall back to polling again. connect() may
        // still return false if a connect is already in progress.
        if (status == 1) {
            return false;
        }
        this.normalClosed = false;
        return this.connect();
    }

    public final void send(LinkedHashMap message) {
        // Polling takes priority over the socket; when polling is not running and the socket is
        // not connected, the message is dropped.
        if (this.polling.running) {
            HttpPolling httpPolling = this.polling;
            httpPolling.pendingMessages.add(message);
            // Only one POST is in flight. While sending is set, the message waits in the queue and
            // PollingSendCallback posts it with the rest; for example, three sends during one
            // request go out as a single array of three.
            synchronized (httpPolling) {
                if (!httpPolling.sending) {
                    JsonArray batch = new JsonArray();
                    ConcurrentLinkedQueue<Map> queue = (ConcurrentLinkedQueue<Map>) httpPolling.pendingMessages;
                    for (Map pending = queue.poll(); pending != null; pending = queue.poll()) {
                        JsonElement element = GsonUtils.gson.toJsonTree(pending);
                        batch.add(element);
                    }
                    httpPolling.sending = true;
                    OkHttpClient client = httpPolling.client;
                    String body = GsonExtensionsKt.toJsonOrNull(batch);
                    client.newCall(httpPolling.buildRequest(false, true, body)).enqueue(new PollingSendCallback(httpPolling));
                }
            }
        }
        else if (this.wsManager.isWsConnected()) {
            WsConnection wsConnection = this.wsManager;
            // Over the socket, each message is sent alone as JSON text.
            String text = GsonExtensionsKt.toJsonOrNull(message);
            wsConnection.sendMessage(text);
        }
    }

    @Override
    public final void sendReject(String remotePeerId, String reason, boolean fatal, String preferredSignal) {
        // Repeated rejects to the same peer are suppressed. Only the last peer is kept, so
        // rejecting another peer and then this one sends again.
        if (Objects.equals(this.lastRemotePeerId, remotePeerId)) {
            return;
        }
        this.lastRemotePeerId = remotePeerId;
        LinkedHashMap map = new LinkedHashMap();
        map.put("action", "reject");
        // Version 50 and above address the peer with "to", older versions with "to_peer_id"; for
        // example, version 49 uses "to_peer_id".
        if (this.protocolVersion >= 50) {
            map.put("to", remotePeerId);
        }
        else {
            map.put("to_peer_id", remotePeerId);
        }
        // fatal appears only when true, and reason only when non-null.
        if (fatal) {
            map.put("fatal", Boolean.TRUE);
        }
        if (reason != null) {
            map.put("reason", reason);
        }
        this.send(map);
    }

    @Override
    public final String sendSignal(String remotePeerId, JsonObject data, String preferredSignal) {
        LinkedHashMap map = new LinkedHashMap();
        if (this.protocolVersion >= 50) {
            map.put("to", remotePeerId);
        }
        else {
            map.put("to_peer_id", remotePeerId);
        }
        map.put("action", "signal");
        map.put("data", data);
        this.send(map);
        // The return value names the channel used, which is always this signaling's name.
        return this.signalName;
    }

    @Override
    public final String sendSignalBatch(String remotePeerId, JsonArray data, String preferredSignal) {
        // Packing into one "signals" message needs version 50 or above and more than one element.
        // For example, three signals at version 50 go out as one message, while a single signal or
        // an older version gets one sendSignal per element.
        if (this.protocolVersion >= 50 && data.size() > 1) {
            LinkedHashMap map = new LinkedHashMap();
            map.put("to", remotePeerId);
            map.put("action", "signals");
            map.put("data", data);
            this.send(map);
        }
        else {
            for (JsonElement element : data) {
                this.sendSignal(remotePeerId, element.getAsJsonObject(), preferredSignal);
            }
        }
        return this.signalName;
    }

    @Override
    public final void setListener(SignalListener listener) {
        this.listener = listener;
    }
}
