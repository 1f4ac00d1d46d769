/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine's WebSocket connection over OkHttp: status -1 closed, 0 connecting, 1 open; the open, each text
 * message, closes and failures go to the status listener. Reconnecting after a failure is left to the listener (the stand-in does not retry itself).
 */
package com.alravo.core.utils;

import android.content.Context;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class WsManager {
    private WsManager() {
    }

    public abstract static class WsManagerListener {
        public abstract void handleClose(int code, String reason);

        public abstract void handleFailure(Throwable t);

        public void handleOpen() {
        }

        public void handleMessage(String text) {
        }
    }

    public static final class WsConnectionBuilder {
        public String wsUrl;
        public int reconnectInterval;
        public double reconnectMultiplier;
        public OkHttpClient httpClient;
        public List domains;

        public WsConnectionBuilder(Context context) {
        }
    }

    public static final class WsConnection {
        private final WsConnectionBuilder builder;
        private WebSocket webSocket;
        public int currentStatus = -1;
        public boolean destroyWs;
        public WsManagerListener statusListener;

        public WsConnection(WsConnectionBuilder builder) {
            this.builder = builder;
        }

        public synchronized boolean isWsConnected() {
            return currentStatus == 1;
        }

        public synchronized void startConnect() {
            if (currentStatus != -1) return;
            currentStatus = 0;
            webSocket = builder.httpClient.newWebSocket(new Request.Builder().url(builder.wsUrl).build(), new Listener());
        }

        public synchronized void stopConnect() {
            destroyWs = true;
            if (webSocket != null) webSocket.close(1000, "normal close");
            webSocket = null;
            currentStatus = -1;
        }

        public synchronized boolean sendMessage(String text) {
            return webSocket != null && currentStatus == 1 && webSocket.send(text);
        }

        private synchronized boolean ended(WebSocket socket) {
            if (socket != webSocket) return false;
            webSocket = null;
            currentStatus = -1;
            return true;
        }

        private final class Listener extends WebSocketListener {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (WsConnection.this) {
                    if (socket != webSocket) return;
                    currentStatus = 1;
                }
                if (statusListener != null) statusListener.handleOpen();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (socket == webSocket && statusListener != null) statusListener.handleMessage(text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                if (ended(socket) && statusListener != null) statusListener.handleClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (ended(socket) && statusListener != null) statusListener.handleFailure(t);
            }
        }
    }
}
