package de.ixravan.util.android;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Both fields are transient, so default serialization writes neither the URI nor the cookie.
 */
public class CovertSerializableCookie implements Serializable {

    protected transient URI uri;
    protected transient HttpCookie cookie;

    public CovertSerializableCookie(URI uri, HttpCookie cookie) {
        this.uri = uri;
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    public URI getURI() {
        return uri;
    }
}
