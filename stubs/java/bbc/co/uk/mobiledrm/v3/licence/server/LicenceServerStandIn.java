/* Stand-in for the DRM licence server, which can't be had: a local HTTP server that refuses every
 * licence request (403), so a protected download reaches its licence request and ends in the
 * refusal that the download code handles. Run it with a port as the only argument. */
package bbc.co.uk.mobiledrm.v3.licence.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServerStandIn {
    static final byte[] REFUSAL = "licence refused".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Listens on the loopback address; port 0 takes any free port. */
    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The context at / catches every path and method, so any request, not only a licence
        // request, is counted and refused; nothing in the request is read.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.getRequestBody().close();
                exchange.sendResponseHeaders(403, REFUSAL.length);
                OutputStream body = exchange.getResponseBody();
                body.write(REFUSAL);
                body.close();
            }
        });
        server.start();
    }

    /** The url of a licence token on this server. */
    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + path;
    }

    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenceServerStandIn standIn = new LicenceServerStandIn(Integer.parseInt(args[0]));
        System.out.println("licence server stand-in refusing on " + standIn.url(""));
    }
}
