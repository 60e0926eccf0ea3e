/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.scheme;

import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PlainSocketFactory implements SocketFactory {
    private static final PlainSocketFactory DEFAULT = new PlainSocketFactory();

    public static PlainSocketFactory getSocketFactory() {
        return DEFAULT;
    }

    @Override
    public Socket createSocket() {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        Socket sock = socket != null ? socket : createSocket();
        if (localAddress != null || localPort > 0) {
            sock.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // A connect timeout surfaces as the socket's own SocketTimeoutException; the library wraps
        // it in ConnectTimeoutException.
        sock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return sock;
    }

    @Override
    public boolean isSecure(Socket socket) {
        return false;
    }
}
