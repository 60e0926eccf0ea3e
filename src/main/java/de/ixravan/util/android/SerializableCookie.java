/*
 * Makes an HttpCookie storable with Java serialization by writing its fields by hand in
 * writeObject and building a new cookie from them in readObject. The shared cookieCreationDates
 * map, which a cookie store fills, lets writeObject shorten the max age by the time already
 * elapsed. A cookie read back later therefore expires when the first one would have, instead of
 * getting its full lifetime again.
 */
package de.ixravan.util.android;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes an HttpCookie, which is not Serializable itself, field by field. The max age written is
 * what is left of it since the cookie was added to a store.
 */
public class SerializableCookie implements Serializable {

    /**
     * When each cookie held by a store was added to it, in milliseconds.
     */
    static final Map<HttpCookie, Long> cookieCreationDates = new ConcurrentHashMap<HttpCookie, Long>();

    /**
     * Transient because HttpCookie cannot be serialized by default; readObject creates a new
     * instance in its place.
     */
    private transient HttpCookie cookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        long maxAge = cookie.getMaxAge();
        Long created = cookieCreationDates.get(cookie);
        // Only a positive max age with a known add time is reduced. E.g. max age 3600 s, added
        // 1,000,000 ms ago: 3600 - 1000 = 2600 is written, and a cookie that has outlived its age
        // is floored to 0. Negative ages (session cookies) and 0 are written unchanged.
        if (maxAge > 0 && created != null) {
            maxAge = Math.max(0, maxAge - (System.currentTimeMillis() - created) / 1000);
        }
        // readObject must read these values in exactly this order and with the same types, or
        // every later field is misread.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(maxAge);
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Name and value are read first because the HttpCookie constructor needs them; it throws
        // IllegalArgumentException for a name it rejects.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        cookie.setHttpOnly(in.readBoolean());
    }
}
