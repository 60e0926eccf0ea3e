/*
 * Builds a segment's header by appending its IV to the key header, in a new array that leaves both
 * inputs unchanged.
 */
package com.obmelia.drmagent.v2.internal.ocsic;

/**
 * The DRM header the native agent binds for a segment of a headless HLS key: the key's header
 * followed by the segment's initialisation vector.
 */
final class DrmHeaders {

    private DrmHeaders() {
    }

    static byte[] create(byte[] header, byte[] iv) {
        // Example: a 4-byte header and a 16-byte IV give 20 bytes, with the IV starting at offset
        // 4.
        byte[] result = new byte[header.length + iv.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(iv, 0, result, header.length, iv.length);
        return result;
    }
}
