/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.scheme;

import java.io.IOException;
import java.net.Socket;

public interface LayeredSocketFactory extends SocketFactory {
    Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException;
}
