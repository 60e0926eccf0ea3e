/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.conn.scheme;

public final class Scheme {
    private final String name;
    private final SocketFactory factory;
    private final int defaultPort;

    /**
     * Unlike the library, this constructor makes no null, port-range or lower-casing checks.
     */
    public Scheme(String name, SocketFactory factory, int port) {
        this.name = name;
        this.factory = factory;
        this.defaultPort = port;
    }

    public String getName() {
        return name;
    }

    public SocketFactory getSocketFactory() {
        return factory;
    }

    public int getDefaultPort() {
        return defaultPort;
    }
}
