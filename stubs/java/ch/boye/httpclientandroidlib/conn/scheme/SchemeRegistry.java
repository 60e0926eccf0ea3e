/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.scheme;

import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import org.apache.http.HttpHost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SchemeRegistry {
    private final Map<String, Scheme> schemes = new LinkedHashMap<>();

    public synchronized Scheme register(Scheme scheme) {
        return schemes.put(scheme.getName(), scheme);
    }

    /** The registered socket factories as the wrapped client's connection manager takes them. */
    public synchronized Registry<ConnectionSocketFactory> unwrap() {
        RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.create();
        for (Scheme scheme : schemes.values()) {
            builder.register(scheme.getName(), new Adapter(scheme.getSocketFactory()));
        }
        return builder.build();
    }

    private static final class Adapter implements LayeredConnectionSocketFactory {
        private final SocketFactory factory;

        Adapter(SocketFactory factory) {
            this.factory = factory;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return factory.createSocket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            // The read timeout passed to the old factory is the socket's current one, or 0 (no
            // limit) when no socket is given, because the 4.5 call carries only a connect timeout.
            HttpConnectionParams.setSoTimeout(params, socket != null ? socket.getSoTimeout() : 0);
            return factory.connectSocket(socket, host.getHostName(), remoteAddress.getPort(),
                    localAddress != null ? localAddress.getAddress() : null,
                    localAddress != null ? localAddress.getPort() : 0, params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // A scheme whose factory is not layered fails here with IOException whenever the 4.5
            // client asks for a layered socket.
            if (!(factory instanceof LayeredSocketFactory)) {
                throw new IOException("Scheme does not support layered sockets");
            }
            return ((LayeredSocketFactory) factory).createSocket(socket, target, port, true);
        }
    }
}
