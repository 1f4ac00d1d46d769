/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Peer-to-peer sharing (media between peers) is not rebuilt. With P2P on, each stream played is announced to the
 * first tracker of the settings through the SDK's TrackingClient (POST <announce>/channel {"channel","peer_id"}); its
 * answer {"peers":[...]} goes to the statistics hooks, a failure to the tracker exception hook. With P2P on and main
 * signal servers in the settings, a SignalManager (the app's signal channel, <main signal>?id=<peer id>) is made with
 * the engine, connected when a stream is played, closed by stopP2p and destroyed with the engine; the sender ("from"
 * or "from_peer_id") of each signal that reaches it joins the known peers, which go to the statistics hooks. What stays
 * is the engine's local HLS proxy:
 * parseStreamUrl hands back http://127.0.0.1:<port>/<scheme>/<host>/<path>, and each request to it is fetched over
 * HTTP through the client the app configured (its interceptors), with the app's HLS headers; segments are offered to
 * the bypass hook and their bytes reported as HTTP downloads. Relative playlist entries resolve under the same proxy.
 */
package com.alravo.sdk;

import android.content.Context;

import com.alravo.core.hls.HlsInterceptor;
import com.alravo.core.p2p.EngineExceptionListener;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.signaling.SignalListener;
import com.alravo.core.signaling.SignalManager;
import com.alravo.core.tracking.TrackingClient;
import com.alravo.core.utils.EngineException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class AlraVo {
    private static AlraVo instance;

    private final OkHttpClient client;
    private final HttpServer server;
    private volatile HlsInterceptor hlsInterceptor;
    private volatile Map<String, String> hlsHeaders = Map.of();
    private final List<P2pStatisticsListener> statisticsListeners = new CopyOnWriteArrayList<>();
    private final List<EngineExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();
    private final String peerId = UUID.randomUUID().toString();
    private final String announce;
    private final SignalManager signalManager;
    private final Set<String> peers = new CopyOnWriteArraySet<>();

    private AlraVo(Context context, String token, P2pConfig config) throws IOException {
        client = config.okHttpClient != null ? config.okHttpClient : new OkHttpClient();
        announce = config.p2pEnabled && !config.announces.isEmpty() ? config.announces.get(0) : null;
        TrackingClient.instance = announce == null ? null
                : new TrackingClient(token, context.getPackageName(), config.announces);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), config.localPortHls), 16);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        signalManager = config.p2pEnabled && !config.signals.mainAddrs.isEmpty()
                ? new SignalManager(config.signals, "?id=" + peerId, new PeerSignals()) : null;
    }

    public static synchronized void init(Context context, String token, P2pConfig config) {
        destroy();
        try {
            instance = new AlraVo(context, token, config);
        } catch (IOException e) {
            throw new IllegalStateException("local HLS proxy", e);
        }
    }

    public static synchronized AlraVo getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.server.stop(0);
            if (instance.signalManager != null) instance.signalManager.destroy();
        }
        instance = null;
    }

    public void setHlsInterceptor(HlsInterceptor interceptor) {
        hlsInterceptor = interceptor;
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        statisticsListeners.add(listener);
    }

    /** Only tracker errors are reported (the signal channel reports to the SDK's ExceptionReporter, which drops them). */
    public void registerExceptionListener(EngineExceptionListener listener) {
        exceptionListeners.add(listener);
    }

    public void setHttpHeadersForHls(Map<String, String> headers) {
        hlsHeaders = headers == null ? Map.of() : headers;
    }

    public String parseStreamUrl(String url, String channelId) {
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) return url;
        if (announce != null) server.getExecutor().execute(() -> announce(channelId));
        if (signalManager != null) server.getExecutor().execute(() -> {
            signalManager.mainSignal.normalClosed = false; // a stop's close is over: a failure may poll again
            signalManager.connect();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + url.substring(0, schemeEnd) + "/"
                + url.substring(schemeEnd + 3);
    }

    /** Closes the signal channel that a play opened (its WebSocket, or its polling); the next play opens it again. */
    public void stopP2p() {
        if (signalManager != null) signalManager.mainSignal.close();
    }

    private void announce(String channelId) {
        JsonObject body = new JsonObject();
        body.addProperty("channel", channelId);
        body.addProperty("peer_id", peerId);
        Request request = new Request.Builder().url(announce + "/channel")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (Response response = TrackingClient.instance.client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("tracker answered " + response.code());
            JsonArray answer = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("peers");
            answer.forEach(peer -> peers.add(peer.getAsString()));
            for (P2pStatisticsListener listener : statisticsListeners) {
                listener.onServerConnected(true);
                listener.onPeers(new ArrayList<>(peers));
            }
        } catch (IOException | RuntimeException e) {
            for (P2pStatisticsListener listener : statisticsListeners) listener.onServerConnected(false);
            for (EngineExceptionListener listener : exceptionListeners) listener.onTrackerException(new EngineException(e));
        }
    }

    /** The engine's listener on its signal channel. */
    private final class PeerSignals implements SignalListener {
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onMessage(JsonObject message, String signalName) {
            JsonElement from = message.has("from") ? message.get("from") : message.get("from_peer_id");
            if (from == null || !peers.add(from.getAsString())) return;
            for (P2pStatisticsListener listener : statisticsListeners) listener.onPeers(new ArrayList<>(peers));
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        int slash = path.indexOf('/', 1);
        String url = path.substring(1, slash) + "://" + path.substring(slash + 1) + (query == null ? "" : "?" + query);
        boolean segment = !path.endsWith(".m3u8");
        HlsInterceptor interceptor = hlsInterceptor;
        if (segment && interceptor != null) interceptor.shouldBypassSegment(url);
        Request.Builder request = new Request.Builder().url(url);
        hlsHeaders.forEach(request::header);
        try (Response response = client.newCall(request.build()).execute()) {
            byte[] body = response.body() == null ? new byte[0] : response.body().bytes();
            String type = response.header("Content-Type");
            if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(response.code(), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            if (segment) {
                for (P2pStatisticsListener listener : statisticsListeners) listener.onHttpDownloaded(body.length);
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(502, -1);
        } finally {
            exchange.close();
        }
    }
}
