/*
 * Holds a media sequence number, which KeyEntry.mappings stores per segment URL.
 */
package com.obmelia.drmagent.v2.internal.ocsic;

/**
 * A segment a key encrypts, by its media sequence number.
 */
public class KeyEntry$Segment {

    public final long index;

    public KeyEntry$Segment(long index) {
        this.index = index;
    }
}
