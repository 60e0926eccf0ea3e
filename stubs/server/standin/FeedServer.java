package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the feed service and the identity service (a sign-in service, not rebuilt), which
 * are outside code that can't be had. It serves, on this machine, the feed documents of a folder
 * given by path: http on localhost:8765 and https on localhost:8766, with a certificate made at its
 * start. The run trusts it through the trust store that {@link #trustStore()} names (the JVM's
 * javax.net.ssl.trustStore; {@link #trustInThisJvm()} sets it).
 * <p>
 * Feed documents: a request for /a/b?k=v is answered with the file a/b of the folder; a file
 * a/b@k=v (query parameters after '@', joined by '&amp;') answers only requests that carry those
 * parameters, and the one naming most parameters wins. A request whose method is not GET or HEAD
 * looks for the same names followed by "!METHOD" (a/b!POST); with no such file it is answered 404.
 * A file name ending in ".status" holds a status code to answer instead of a document
 * (a/b.status or a/b!POST.status). Documents may be cached for 60 s, but not those asked for with
 * credentials (an Authorization header). Requests are recorded for {@link #requests()}.
 * <p>
 * Identity, under /idv5 on both ports, with tokens issued here: GET /idv5/signin?ptrt=URL signs in
 * at once (no credentials are asked for), sets the cookies ckns_id (base64url JSON holding ps, the
 * user id, ep, the core-user flag, and tkn-exp, the expiry in ms), ckns_atkn, ckns_idtkn and
 * ckns_rtkn on this host and redirects to ptrt; GET /idv5/refresh with a known ckns_rtkn cookie
 * issues new tokens (an unknown one is answered 400 with a body); DELETE /idv5/signout with a
 * refreshToken header revokes it; GET /idv5/flagpole answers {"bbcid-v5":"GREEN"}.
 * <p>
 * From the command line: java stubs/server/standin/FeedServer.java FOLDER [HTTP_PORT HTTPS_PORT]
 */
public final class FeedServer {

    public static final int HTTP_PORT = 8765;
    public static final int HTTPS_PORT = 8766;
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final Path folder;
    private final HttpServer http;
    private final HttpsServer https;
    private final Path trustStore;
    private final String trustStorePassword;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Refresh token to user id, for the tokens issued and not revoked. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();

    private FeedServer(Path folder, int httpPort, int httpsPort) throws Exception {
        this.folder = folder.toAbsolutePath().normalize();
        InetAddress localhost = InetAddress.getLoopbackAddress();
        Path keys = Files.createTempDirectory("feedserver-keys");
        keys.toFile().deleteOnExit();
        trustStorePassword = UUID.randomUUID().toString();
        Path keyStore = keys.resolve("server.p12");
        SSLContext ssl = makeCertificate(keyStore);
        // The JDK's TLS classes take the security providers of the time they are first used: set
        // them up now, before a host (Robolectric) puts its own provider first.
        ssl.createSSLEngine();
        trustStore = keys.resolve("trust.p12");
        writeTrustStore(keyStore, trustStore);

        http = HttpServer.create(new InetSocketAddress(localhost, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress(localhost, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
    }

    public static FeedServer start(Path folder) throws Exception {
        return new FeedServer(folder, HTTP_PORT, HTTPS_PORT);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 3) {
            System.err.println("usage: java stubs/server/standin/FeedServer.java FOLDER [HTTP_PORT HTTPS_PORT]");
            System.exit(2);
        }
        int httpPort = args.length == 3 ? Integer.parseInt(args[1]) : HTTP_PORT;
        int httpsPort = args.length == 3 ? Integer.parseInt(args[2]) : HTTPS_PORT;
        FeedServer server = new FeedServer(Paths.get(args[0]), httpPort, httpsPort);
        System.out.println("Serving " + server.folder + " on http://localhost:" + httpPort + " and https://localhost:" + httpsPort);
        System.out.println("Trust store (PKCS12): " + server.trustStore + " password " + server.trustStorePassword);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public Path folder() {
        return folder;
    }

    public Path trustStore() {
        return trustStore;
    }

    public String trustStorePassword() {
        return trustStorePassword;
    }

    /** Makes this JVM's default SSL trust the certificate made at start (and no other). */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Each request received, as "METHOD path?query". */
    public List<String> requests() {
        return requests;
    }

    private SSLContext makeCertificate(Path keyStore) throws Exception {
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", trustStorePassword)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        keyStore.toFile().deleteOnExit();
        KeyStore keys = load(keyStore);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, trustStorePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, new SecureRandom());
        return ssl;
    }

    private void writeTrustStore(Path keyStore, Path trustStore) throws Exception {
        Certificate certificate = load(keyStore).getCertificate("localhost");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", certificate);
        try (OutputStream out = new FileOutputStream(trustStore.toFile())) {
            trusted.store(out, trustStorePassword.toCharArray());
        }
        trustStore.toFile().deleteOnExit();
    }

    private KeyStore load(Path path) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path.toFile())) {
            store.load(in, trustStorePassword.toCharArray());
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            requests.add(method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            exchange.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String path = uri.getPath();
            if (path.startsWith("/idv5/")) {
                identity(exchange, method, path.substring("/idv5/".length()), query);
            } else {
                document(exchange, method, path, query);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void document(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        Path file = folder.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(folder) || file.getParent() == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String suffix = "GET".equals(method) || "HEAD".equals(method) ? "" : "!" + method;
        Path found = bestMatch(file, suffix, query);
        if (found == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (found.getFileName().toString().endsWith(".status")) {
            int status = Integer.parseInt(new String(Files.readAllBytes(found), StandardCharsets.UTF_8).trim());
            send(exchange, status, "text/plain", new byte[0]);
        } else {
            // A signed-in user's own documents (asked for with credentials) are not kept by caches.
            boolean own = exchange.getRequestHeaders().containsKey("Authorization");
            exchange.getResponseHeaders().set("Cache-Control", own ? "no-cache" : "max-age=60");
            byte[] body = Files.readAllBytes(found);
            send(exchange, 200, contentType(file.getFileName().toString()), "HEAD".equals(method) ? null : body);
        }
    }

    /**
     * Of the files named for this path (plain, with '@' query parameters, each maybe with
     * ".status"), the one whose parameters the request carries and that names the most of them.
     */
    private static Path bestMatch(Path file, String suffix, Map<String, String> query) throws IOException {
        File[] siblings = file.getParent().toFile().listFiles();
        if (siblings == null) {
            return null;
        }
        String base = file.getFileName().toString();
        Path best = null;
        int bestCount = -1;
        for (File sibling : siblings) {
            String name = sibling.getName();
            if (!sibling.isFile()) {
                continue;
            }
            String stem = name.endsWith(".status") ? name.substring(0, name.length() - ".status".length()) : name;
            if (!stem.endsWith(suffix)) {
                continue;
            }
            stem = stem.substring(0, stem.length() - suffix.length());
            Map<String, String> wanted;
            if (stem.equals(base)) {
                wanted = new LinkedHashMap<String, String>();
            } else if (stem.startsWith(base + "@")) {
                wanted = parseQuery(stem.substring(base.length() + 1));
            } else {
                continue;
            }
            if (query.entrySet().containsAll(wanted.entrySet()) && wanted.size() > bestCount) {
                best = sibling.toPath();
                bestCount = wanted.size();
            }
        }
        return best;
    }

    private void identity(HttpExchange exchange, String method, String action, Map<String, String> query) throws IOException {
        switch (action) {
            case "signin":
                String userId = "user-" + UUID.randomUUID().toString().substring(0, 8);
                setTokenCookies(exchange, userId);
                exchange.getResponseHeaders().set("Location", query.getOrDefault("ptrt", "/"));
                send(exchange, 302, "text/plain", new byte[0]);
                break;
            case "refresh":
                String refreshToken = cookies(exchange).get("ckns_rtkn");
                String user = refreshToken == null ? null : refreshTokens.remove(refreshToken);
                if (user == null) {
                    send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    setTokenCookies(exchange, user);
                    send(exchange, 200, "text/plain", new byte[0]);
                }
                break;
            case "signout":
                String revoked = exchange.getRequestHeaders().getFirst("refreshToken");
                if (!"DELETE".equals(method) || revoked == null) {
                    send(exchange, 400, "text/plain", new byte[0]);
                } else {
                    refreshTokens.remove(revoked);
                    send(exchange, 200, "text/plain", new byte[0]);
                }
                break;
            case "flagpole":
                send(exchange, 200, "application/json", "{\"bbcid-v5\":\"GREEN\"}".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void setTokenCookies(HttpExchange exchange, String userId) {
        long expiry = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        String idJson = "{\"ps\":\"" + userId + "\",\"ep\":true,\"tkn-exp\":" + expiry + "}";
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, userId);
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        cookies.put("ckns_id", Base64.getUrlEncoder().withoutPadding().encodeToString(idJson.getBytes(StandardCharsets.UTF_8)));
        cookies.put("ckns_atkn", UUID.randomUUID().toString());
        cookies.put("ckns_idtkn", UUID.randomUUID().toString());
        cookies.put("ckns_rtkn", refreshToken);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String pair : header.split(";")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".xml") || name.endsWith(".rss")) return "application/xml";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
    }
}
