/*
 * Stand-in for the outside servers both apps call by host name. Runs and tests resolve those names to 127.0.0.1
 * through stubs/hosts (-Djdk.net.hosts.file, set in surefire's argLine), and this one server on loopback answers
 * for all of them: HTTP on port 80 (and 9000), HTTPS on 443 with a certificate for every name in stubs/hosts, signed by a
 * local CA that the run's trust store (-Djavax.net.ssl.trustStore) holds. Each request goes to the handler
 * registered for its Host header; an unknown host gets 404. The keys are made with keytool under target/standin,
 * again whenever stubs/hosts changes. Binding ports 80 and 443 needs root, as CI runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns implements AutoCloseable {
    private static final String PASSWORD = "standin";
    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService threads = Executors.newFixedThreadPool(8);

    /** Starts the server on loopback ports 80 and 443 with no handler; add them with {@link #serve}. */
    public static StandIns start() throws Exception {
        StandIns standIns = new StandIns();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = null;
        HttpServer http9000 = null;
        HttpsServer https = null;
        // Another build on this machine may hold the ports for a while: wait for them (two minutes at most).
        for (long deadline = System.currentTimeMillis() + 120_000; https == null; ) {
            try {
                if (http == null) http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
                // live.btv.mx serves its HLS on port 9000
                if (http9000 == null) http9000 = HttpServer.create(new InetSocketAddress(loopback, 9000), 50);
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > deadline) throw busy;
                Thread.sleep(200);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(standIns.tls()));
        for (HttpServer server : new HttpServer[] {http, http9000, https}) {
            server.createContext("/", standIns::dispatch);
            server.setExecutor(standIns.threads);
            server.start();
            standIns.servers.add(server);
        }
        return standIns;
    }

    /** Starts the server with every handler the apps' start needs, on the stand-ins' own data files. */
    public static StandIns startAll() throws Exception {
        StandIns standIns = start();
        standIns.serve(new EspnStandIn(new File(stubs(), "data/espn-events.json")), EspnStandIn.HOSTS);
        standIns.serve(new LogoStandIn(), LogoStandIn.HOSTS);
        standIns.serve(new FeedStandIn(new File(stubs(), "data/feeds")), FeedStandIn.HOSTS);
        standIns.serve(new RbtvStandIn(new File(stubs(), "data/rbtv-events.json")), RbtvStandIn.HOSTS);
        standIns.serve(new WiwySportsStandIn(new File(stubs(), "data/wiwy-events.json")), WiwySportsStandIn.HOSTS);
        standIns.serve(new LtscoresStandIn(new File(stubs(), "data/ltscores-live.json")), LtscoresStandIn.HOSTS);
        standIns.serve(new BtvStandIn(new File(stubs(), "data/btv-channels.json")), BtvStandIn.HOSTS);
        standIns.serve(new CristalStandIn(new File(stubs(), "data/cristal-streams.json")), CristalStandIn.HOSTS);
        standIns.serve(new TvPlusStandIn(new File(stubs(), "data/tvplus-channels.json")), TvPlusStandIn.HOSTS);
        standIns.serve(new AstraStandIn(new File(stubs(), "data/astra-events.json"),
                new HinchagramStandIn(new File(stubs(), "data/hinchagram-channels.json"))), AstraStandIn.HOSTS);
        standIns.serve(new TvlokuraCatalogStandIn(new File(stubs(), "data/tvlokura-channels.json")),
                TvlokuraCatalogStandIn.HOSTS);
        standIns.serve(new RqTvStandIn(new File(stubs(), "data/rqtv-streams.json")), RqTvStandIn.HOSTS);
        standIns.serve(new EasyPlayStandIn(new File(stubs(), "data/easyplay-panel.json")), EasyPlayStandIn.HOSTS);
        standIns.serve(new ActivationStandIn(), ActivationStandIn.HOSTS);
        standIns.serve(MatchStandIn.stored(), MatchStandIn.HOSTS);
        standIns.serve(new OtaReleaseStandIn(new File(stubs(), "data/ota")), OtaReleaseStandIn.HOSTS);
        standIns.serve(DohStandIn.fromHosts(new File(stubs(), "hosts")), DohStandIn.HOSTS);
        standIns.serve(new TrackerStandIn(), TrackerStandIn.HOSTS);
        standIns.serve(new PortalStandIn(new File(stubs(), "data/portal.json")), PortalStandIn.HOSTS);
        standIns.serve(new SignalStandIn(), SignalStandIn.HOSTS);
        return standIns;
    }

    public StandIns serve(HttpHandler handler, String... hosts) {
        for (String host : hosts) handlers.put(host, handler);
        return this;
    }

    @Override
    public void close() {
        for (HttpServer server : servers) server.stop(0);
        threads.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler handler = handlers.get(host);
            if (handler == null) send(exchange, 404, "text/plain", "no stand-in for " + host);
            else handler.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The decoded query parameters of a request, in their order. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** The stubs/ folder of this checkout (module builds run one level below the root). */
    public static File stubs() {
        File here = new File("stubs");
        return here.isDirectory() ? here : new File("../stubs");
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Key material for HTTPS: a local CA and a server certificate naming every host in stubs/hosts. */
    /** Makes the keys before the tests run (the build calls it), so the run's trust store exists from the start. */
    public static void main(String[] args) throws Exception {
        keys();
    }

    private static File keys() throws Exception {
        File dir = new File("target/standin");
        File server = new File(dir, "server.p12");
        if (server.lastModified() < new File(stubs(), "hosts").lastModified()) makeKeys(dir);
        return server;
    }

    private SSLContext tls() throws Exception {
        File server = keys();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static synchronized void makeKeys(File dir) throws Exception {
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(new File(stubs(), "hosts").toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !parts[0].startsWith("#")) {
                for (int i = 1; i < parts.length; i++) names.append(",dns:").append(parts[i]);
            }
        }
        String ca = new File(dir, "ca.p12").getPath(), server = new File(dir, "server.p12.tmp").getPath();
        String csr = new File(dir, "server.csr").getPath(), crt = new File(dir, "server.crt").getPath();
        String caCrt = new File(dir, "ca.crt").getPath();
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Stand-in CA",
                "-ext", "bc:c", "-validity", "3650", "-keystore", ca);
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca, "-file", caCrt);
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=stand-in",
                "-validity", "3650", "-keystore", server);
        keytool("-certreq", "-alias", "server", "-keystore", server, "-file", csr);
        keytool("-gencert", "-alias", "ca", "-keystore", ca, "-infile", csr, "-outfile", crt, "-ext",
                names.toString(), "-validity", "3650");
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", caCrt, "-keystore", server);
        keytool("-importcert", "-alias", "server", "-file", crt, "-keystore", server);
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", caCrt,
                "-keystore", new File(dir, "trust.p12").getPath());
        if (!new File(server).renameTo(new File(dir, "server.p12"))) throw new IOException("keys not stored");
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) command.add(arg);
        command.add("-storetype");
        command.add("PKCS12");
        command.add("-storepass");
        command.add(PASSWORD);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool " + args[0] + ": " + output);
    }
}
