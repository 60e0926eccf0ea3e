/*
 * Serializable, immutable pair of a stream uid and the request string it produced, so the pair can
 * be stored and read back.
 */
package de.ixravan.mobile;

import java.io.Serializable;

/**
 * A request kept in the offline ring buffer, with the uid of the stream that made it.
 */
class BufferredStreamRequest implements Serializable {
    final String uid;
    private final String request;

    BufferredStreamRequest(String uid, String request) {
        this.uid = uid;
        this.request = request;
    }

    String getUid() {
        return uid;
    }

    String getRequest() {
        return request;
    }
}
