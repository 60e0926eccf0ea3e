/*
 * A loopback HTTP server for tests that records every request and answers it with a one-shot
 * status for its path and a shared body. Handler threads append to a list under its lock and
 * notify, while take waits on that lock for a matching URI prefix. answerWith and answerBody may
 * be called at any time because their state is a concurrent map and a volatile field.
 */
package uk.co.quarator.echo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertNotNull;

/**
 * Test helper: an HTTP server on this machine that records each request and answers with the next
 * status set for its path (200 when none is set) and the set body.
 */
public final class BeaconServer {

    public static final class Request {
        public final String method;
        public final String uri;
        public final String userAgent;
        /**
         * The request body decoded as UTF-8; userAgent is null when the header is absent.
         */
        public final String body;

        Request(String method, String uri, String userAgent, String body) {
            this.method = method;
            this.uri = uri;
            this.userAgent = userAgent;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    /**
     * Removed when used, so a set status applies to just the next request on that exact path.
     */
    private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
    /**
     * Shared by every path and sent until replaced; empty means no response body.
     */
    private volatile String answer = "";

    public BeaconServer() throws IOException {
        // Port 0 lets the system choose a free port, which host and url read back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            // The body is read fully before answering, so the recorded text is complete.
            in.transferTo(body);
        }
        Integer status = statuses.remove(exchange.getRequestURI().getPath());
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // -1 declares an empty response body; otherwise the byte count of the answer.
        exchange.sendResponseHeaders(status == null ? 200 : status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        // Recorded only after the response closes, so a client may finish before take can see its
        // request; take's wait covers this.
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("User-Agent"), body.toString(StandardCharsets.UTF_8)));
            // Wakes any thread blocked in take.
            requests.notifyAll();
        }
    }

    /** host:port, without a scheme */
    public String host() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    /** The next request to the path is answered with the status. */
    public void answerWith(String path, int status) {
        statuses.put(path, status);
    }

    public void answerBody(String body) {
        answer = body;
    }

    /** Removes and returns the first request whose URI starts with the path; fails after 10 s. */
    public Request take(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (requests) {
            // Scans in arrival order under the lock and waits on it between scans, which releases
            // it so the handler can add requests.
            while (System.currentTimeMillis() < end) {
                for (Request r : requests) {
                    if (r.uri.startsWith(path)) {
                        requests.remove(r);
                        return r;
                    }
                }
                // At least 1 ms, because wait(0) would block with no timeout.
                requests.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        // Always fails, since the value is null, with a message naming the path; the return after
        // it only satisfies the compiler.
        assertNotNull("no request to " + path, null);
        return null;
    }

    public void stop() {
        server.stop(0);
    }
}
