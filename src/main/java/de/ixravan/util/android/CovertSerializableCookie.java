/*
 * Makes a URI and HttpCookie pair serializable, which is needed because java.net.HttpCookie does
 * not implement Serializable.
 */
package de.ixravan.util.android;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;

/**
 * Both fields are transient; writeObject and readObject carry them, the cookie through
 * SerializableCookie.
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(uri);
        // The write order, URI first and then the cookie wrapper, must match the read order in
        // readObject.
        out.writeObject(new SerializableCookie(cookie));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        uri = (URI) in.readObject();
        // The HttpCookie is rebuilt from the SerializableCookie wrapper that was written.
        cookie = ((SerializableCookie) in.readObject()).getCookie();
    }
}
