/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.ssl;

import java.io.IOException;
import java.net.Socket;

/**
 * Implements no socket factory interface and checks no host names, unlike the library class.
 */
public class SSLSocketFactory {
    private static final SSLSocketFactory DEFAULT = new SSLSocketFactory();

    public static SSLSocketFactory getSocketFactory() {
        return DEFAULT;
    }

    public Socket createSocket() throws IOException {
        return javax.net.ssl.SSLSocketFactory.getDefault().createSocket();
    }
}
