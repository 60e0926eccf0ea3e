/*
 * Value object for the name of a delivery format, compared by name.
 */
package uk.co.quarator.smpan.player.media;

/**
 * How the media is delivered, e.g. "dash", "hls" or "smooth".
 */
public final class TransferFormat {
    private final String name;

    public TransferFormat(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use name, which must be non-null. "dash" equals another "dash" but not
        // "DASH", because String.equals is case-sensitive.
        return o instanceof TransferFormat && ((TransferFormat) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
