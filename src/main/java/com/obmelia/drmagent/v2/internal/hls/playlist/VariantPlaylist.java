/*
 * Immutable pair of a playlist's bytes and an updated flag. The array is stored and returned as
 * passed in, so every holder sees changes made to it.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

/**
 * A variant playlist as the native player's proxy serves it, and whether it changed since it was
 * last served.
 */
public class VariantPlaylist {

    private final byte[] data;
    private final boolean updated;

    public VariantPlaylist(byte[] data, boolean updated) {
        this.data = data;
        this.updated = updated;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isUpdated() {
        return updated;
    }
}
