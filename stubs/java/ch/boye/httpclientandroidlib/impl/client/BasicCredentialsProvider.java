/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.CredentialsProvider;

public class BasicCredentialsProvider implements CredentialsProvider {
    private final org.apache.http.impl.client.BasicCredentialsProvider provider = new org.apache.http.impl.client.BasicCredentialsProvider();

    @Override
    public void setCredentials(AuthScope authScope, UsernamePasswordCredentials credentials) {
        provider.setCredentials(authScope.unwrap(), credentials.unwrap());
    }

    @Override
    public org.apache.http.client.CredentialsProvider unwrap() {
        return provider;
    }
}
