/* Stand-in for ch.boye.httpclientandroidlib (the HTTP client the HSS SDK is built against, not served by Maven
 * Central): only the members the SDK calls, handing on to org.apache.httpcomponents:httpclient 4.5. */
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.Header;

public class BasicHeader implements Header {
    private final String name;
    private final String value;

    /**
     * The name is not checked for null here, whereas the library's BasicHeader throws
     * IllegalArgumentException for a null name.
     */
    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Null for a null header, as the wrapped client returns for a missing one. */
    public static Header of(org.apache.http.Header header) {
        return header == null ? null : new BasicHeader(header.getName(), header.getValue());
    }

    public static Header[] of(org.apache.http.Header[] headers) {
        Header[] result = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = of(headers[i]);
        }
        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
