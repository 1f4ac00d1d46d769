/*
 * Stand-in for the P2P engine's signal server (the signal hosts of 002_com's P2P settings: signal.fenletra.example,
 * which the stand-in's params name, and PPManager's defaults). It is not a P2P network: it only relays signals between
 * the peers that joined it, each named by the "id" of its address's query. On any path:
 *   GET with "Upgrade: websocket"   the peer joins over a WebSocket, one JSON message per text frame; 403 while
 *                                   acceptWebSocket is off
 *   POST ?id=..&hello               the peer joins by HTTP polling: {"ver":50}
 *   POST ?id=.. [messages]          messages from the peer: {}
 *   GET ?id=..                      the messages waiting for the peer, as a JSON array (waits up to 10 s for one)
 * A message addressed with "to" (or "to_peer_id") goes to that peer, to its WebSocket while one is open, with "from"
 * (or "from_peer_id") naming the sender, also in each element of a "signals" batch; one to a peer that has not joined
 * yet waits for it. The JDK server has no WebSocket upgrade of its own: the handler takes the exchange's connection (the runs
 * open jdk.httpserver's sun.net.httpserver for it) and keeps it until the socket closes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SignalStandIn implements HttpHandler {
    public static final String[] HOSTS = {"signal.fenletra.example", "signal-sg-a.example", "signal-sg-b.example",
            "signal-de-a.example", "signal-de-b.example"};
    /** Off: WebSocket upgrades are refused, so the peers poll. */
    public volatile boolean acceptWebSocket = true;
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();

    private static final class Peer {
        final BlockingQueue<JSONObject> waiting = new LinkedBlockingQueue<>();
        volatile OutputStream socket;

        void deliver(JSONObject message) {
            OutputStream out = socket;
            try {
                if (out != null) {
                    frame(out, 1, message.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } catch (IOException closed) {
                socket = null;
            }
            waiting.add(message);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.query(exchange);
        String id = query.get("id");
        if (id == null || id.isEmpty()) {
            StandIns.send(exchange, 400, "text/plain", "no peer id");
            return;
        }
        Peer peer = peers.computeIfAbsent(id, p -> new Peer());
        boolean upgrade = "websocket".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Upgrade"));
        if (upgrade && !acceptWebSocket) {
            StandIns.send(exchange, 403, "text/plain", "WebSocket refused");
        } else if (upgrade) {
            webSocket(exchange, id, peer);
        } else if ("POST".equals(exchange.getRequestMethod()) && query.containsKey("hello")) {
            StandIns.send(exchange, 200, "application/json", "{\"ver\":50}");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONArray messages = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < messages.length(); i++) relay(id, messages.getJSONObject(i));
                StandIns.send(exchange, 200, "application/json", "{}");
            } catch (JSONException e) {
                StandIns.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
            }
        } else {
            JSONArray answer = new JSONArray();
            try {
                JSONObject first = peer.waiting.poll(10, TimeUnit.SECONDS);
                if (first != null) answer.put(first);
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
            }
            for (JSONObject next; (next = peer.waiting.poll()) != null; ) answer.put(next);
            StandIns.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private void relay(String from, JSONObject message) throws JSONException {
        String to = message.has("to") ? "to" : "to_peer_id";
        Peer target = peers.computeIfAbsent(message.optString(to), p -> new Peer());
        String sender = to.equals("to") ? "from" : "from_peer_id";
        message.remove(to);
        message.put(sender, from);
        JSONArray batch = "signals".equals(message.optString("action")) ? message.optJSONArray("data") : null;
        for (int i = 0; batch != null && i < batch.length(); i++) {
            if (batch.opt(i) instanceof JSONObject) batch.getJSONObject(i).put(sender, from);
        }
        target.deliver(message);
    }

    private void webSocket(HttpExchange exchange, String id, Peer peer) throws IOException {
        InputStream in;
        OutputStream out;
        byte[] accept;
        try {
            Object connection = field(exchange, "impl");
            in = (InputStream) field(connection, "ris");
            out = (OutputStream) field(connection, "ros");
            String key = exchange.getRequestHeaders().getFirst("Sec-WebSocket-Key");
            accept = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
        } catch (ReflectiveOperationException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("no WebSocket on this server", e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
        peer.socket = out;
        for (JSONObject waiting; (waiting = peer.waiting.poll()) != null; ) peer.deliver(waiting);
        DataInputStream frames = new DataInputStream(in);
        try {
            while (true) {
                int head = frames.readUnsignedByte();
                int second = frames.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) length = frames.readUnsignedShort();
                else if (length == 127) length = frames.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) frames.readFully(mask);
                byte[] payload = new byte[(int) length];
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    frame(out, 8, payload);
                    break;
                } else if (opcode == 9) {
                    frame(out, 10, payload);
                } else if (opcode == 1) {
                    JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    relay(id, message);
                }
            }
        } catch (IOException | JSONException gone) {
            // the peer went away or sent no JSON: the socket ends
        } finally {
            if (peer.socket == out) peer.socket = null;
        }
    }

    /** One unmasked, final frame (as a server sends them). */
    private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length & 0xff);
        }
        frame.write(payload);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
