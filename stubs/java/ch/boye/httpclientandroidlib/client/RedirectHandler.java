/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.net.URI;

public interface RedirectHandler {
    boolean isRedirectRequested(HttpResponse response, HttpContext context);

    /**
     * Declares no ProtocolException, unlike the library's method.
     */
    URI getLocationURI(HttpResponse response, HttpContext context);
}
