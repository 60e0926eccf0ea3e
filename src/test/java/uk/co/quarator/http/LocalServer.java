/*
 * Starts a JDK HttpServer or HttpsServer on the loopback address, on a free port. Tests attach
 * handlers by path and get URLs for the host localhost. For HTTPS, one PKCS12 key store is made by
 * keytool and cached in a static field. That store gives the server its key managers and gives
 * trustingClient its trust managers, so a client from trustingClient accepts any server from
 * https() in the same run. reply writes a whole response. waitFor polls a condition while running
 * Robolectric's main looper, because callbacks posted to the main thread only run when the test
 * idles it.
 */
package uk.co.quarator.http;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Test helper: an HTTP or HTTPS server on this machine. The HTTPS key pair is made by the JDK's
 * keytool once per run, for the name localhost.
 */
public final class LocalServer {
    /**
     * Built on the first call to keyStore() and then shared by every server and client in this
     * JVM.
     */
    private static KeyStore keyStore;
    private final HttpServer server;
    private final String scheme;

    private LocalServer(HttpServer server, String scheme) {
        this.server = server;
        this.scheme = scheme;
        // A cached thread pool lets handlers that sleep run alongside other exchanges instead of
        // holding them up.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static LocalServer http() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        return new LocalServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), "http");
    }

    public static LocalServer https() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied; trust managers and the random source are left to the JDK
        // defaults.
        context.init(keys.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return new LocalServer(server, "https");
    }

    /**
     * A client that trusts this run's key, for the HTTPS server.
     */
    public static OkHttpClient trustingClient() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting exactly this run's key store is what makes the self-made certificate acceptable
        // to the client.
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // OkHttp takes the socket factory together with the trust manager, so the first trust
        // manager from the same factory is passed as an X509TrustManager.
        return new OkHttpClient.Builder()
                .sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0])
                .build();
    }

    /**
     * synchronized so that concurrent first calls make only one key pair.
     */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            // A new temporary directory means keytool always writes into a file that does not
            // exist yet.
            File file = new File(Files.createTempDirectory("localserver").toFile(), "key.p12");
            // The certificate carries localhost both as its CN and as a DNS SAN, which matches the
            // host name url() puts into every URL.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "secret", "-keypass", "secret")
                    .redirectErrorStream(true).start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException(new String(keytool.getInputStream().readAllBytes()));
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, "secret".toCharArray());
            }
            // The field is set only after a successful load, so if keytool or the load fails it
            // stays null and the next call tries again.
            keyStore = store;
        }
        return keyStore;
    }

    /**
     * Returns this so path handlers can be chained straight after http() or https().
     */
    public LocalServer on(String path, HttpHandler handler) {
        server.createContext(path, handler);
        return this;
    }

    public String url(String path) {
        // The host is always localhost rather than the bound loopback address, so the HTTPS name
        // check matches the certificate.
        return scheme + "://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Sends a reply; headers are given as name, value pairs.
     */
    public static void reply(HttpExchange exchange, int code, String body, String... headers) throws IOException {
        // headers are read in pairs, so the array must hold an even number of entries.
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // In sendResponseHeaders, -1 means no body and 0 means chunked. So an empty body is sent
        // as -1; for example "" gives -1 and "41" gives 2.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Waits up to ten seconds, running the main looper's messages, until done holds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idling the looper and sleeping 50 ms, about ten seconds in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle after the loop lets a callback posted during the final sleep run before
        // the condition is checked.
        idleMainLooper();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
