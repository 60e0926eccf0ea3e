/*
 * Value object for an integer bitrate, compared by value.
 */
package uk.co.quarator.smpan.playback.model;

/**
 * A bitrate in kbps, as reported for the chunks being loaded.
 */
public final class MediaChunk {
    private final int value;

    public MediaChunk(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Equality and hash both use value alone, so two chunks of 128 are interchangeable as map
     * keys, and toString gives 128kbps.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MediaChunk && ((MediaChunk) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return value + "kbps";
    }
}
