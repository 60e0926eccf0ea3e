/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.client.methods;

import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;

public class HttpPost extends HttpRequestBase {
    private final org.apache.http.client.methods.HttpPost post;

    public HttpPost() {
        this(new org.apache.http.client.methods.HttpPost());
    }

    private HttpPost(org.apache.http.client.methods.HttpPost post) {
        super(post);
        this.post = post;
    }

    /**
     * Takes only a ByteArrayEntity, where the library takes any HttpEntity.
     */
    public void setEntity(ByteArrayEntity entity) {
        post.setEntity(entity.unwrap());
    }
}
