/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;

public interface CredentialsProvider {
    void setCredentials(AuthScope authScope, UsernamePasswordCredentials credentials);

    org.apache.http.client.CredentialsProvider unwrap();
}
