/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.entity;

/**
 * Implements no HttpEntity, unlike the library; unwrap gives the 4.5 entity.
 */
public class ByteArrayEntity {
    private final org.apache.http.entity.ByteArrayEntity entity;

    public ByteArrayEntity(byte[] content) {
        entity = new org.apache.http.entity.ByteArrayEntity(content);
    }

    public org.apache.http.HttpEntity unwrap() {
        return entity;
    }
}
