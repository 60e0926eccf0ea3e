/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Only the javax HostnameVerifier method exists; the library class also verifies sockets and
 * certificates.
 */
public class StrictHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier verifier = new org.apache.http.conn.ssl.DefaultHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        return verifier.verify(host, session);
    }
}
