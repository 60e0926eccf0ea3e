/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.params;

import java.util.concurrent.ConcurrentHashMap;

public class BasicHttpParams implements HttpParams {
    private final ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<>();

    @Override
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public HttpParams setParameter(String name, Object value) {
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.put(name, value);
        }
        return this;
    }
}
