/*
 * Stand-in for the public DNS-over-HTTPS services the P2P SDK's resolver falls back to (CachingFallbackDns$DoHProvider:
 * cloudflare-dns.com, dns.alidns.com, dns.quad9.net, doh.opendns.com, dns.nextdns.io, all sent here by stubs/hosts).
 * RFC 8484: GET /dns-query?dns=<base64url DNS message> or POST of the message (application/dns-message); the answer
 * holds the A or AAAA records of the asked name from the host table it is given (stubs/hosts for the start command,
 * or the names a test hands it), NXDOMAIN for an unknown name; 400 for a request without a query.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DohStandIn implements HttpHandler {
    public static final String[] HOSTS = {"cloudflare-dns.com", "dns.alidns.com", "dns.quad9.net", "doh.opendns.com",
            "dns.nextdns.io"};
    private final Map<String, List<InetAddress>> hosts;

    public DohStandIn(Map<String, List<InetAddress>> hosts) {
        this.hosts = hosts;
    }

    /** The names of a hosts file (address, then names, on each line). */
    public static DohStandIn fromHosts(File file) throws IOException {
        Map<String, List<InetAddress>> hosts = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2 || parts[0].startsWith("#")) continue;
            for (int i = 1; i < parts.length; i++) {
                hosts.computeIfAbsent(parts[i].toLowerCase(), name -> new ArrayList<>()).add(InetAddress.getByName(parts[0]));
            }
        }
        return new DohStandIn(hosts);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] query = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes() : null;
        String dns = StandIns.query(exchange).get("dns");
        if (query == null && dns != null) query = Base64.getUrlDecoder().decode(dns);
        if (query == null || query.length < 17) {
            StandIns.send(exchange, 400, "text/plain", "no DNS query");
            return;
        }
        StandIns.send(exchange, 200, "application/dns-message", answer(ByteBuffer.wrap(query)));
    }

    private byte[] answer(ByteBuffer query) {
        short id = query.getShort(0);
        StringBuilder name = new StringBuilder();
        int at = 12;
        for (int length; (length = query.get(at) & 0xff) != 0; at += length + 1) {
            if (name.length() > 0) name.append('.');
            name.append(new String(query.array(), at + 1, length, StandardCharsets.US_ASCII));
        }
        int type = query.getShort(at + 1) & 0xffff;
        byte[] question = Arrays.copyOfRange(query.array(), 12, at + 5);
        List<InetAddress> known = hosts.get(name.toString().toLowerCase());
        List<byte[]> records = new ArrayList<>();
        if (known != null) {
            for (InetAddress address : known) {
                if ((type == 1) == (address instanceof Inet4Address) && (type == 1 || type == 28)) records.add(address.getAddress());
            }
        }
        ByteBuffer out = ByteBuffer.allocate(12 + question.length + records.size() * 28);
        // response, recursion desired and available; NXDOMAIN for a name not in the table
        out.putShort(id).putShort((short) (known == null ? 0x8183 : 0x8180)).putShort((short) 1)
                .putShort((short) records.size()).putShort((short) 0).putShort((short) 0).put(question);
        for (byte[] address : records) {
            // the name as a pointer to the question's, the asked type, class IN, TTL 600 s
            out.putShort((short) 0xc00c).putShort((short) type).putShort((short) 1).putInt(600)
                    .putShort((short) address.length).put(address);
        }
        return Arrays.copyOf(out.array(), out.position());
    }
}
