/*
 * Value object naming the source of media, compared by name.
 */
package uk.co.quarator.smpan.player.media;

/**
 * Who delivers the media, e.g. a CDN name or "localdisk".
 */
public final class ContentSupplier {
    private final String name;

    public ContentSupplier(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash delegate to name, so name must be non-null. new
        // ContentSupplier("localdisk") equals any other supplier with that name.
        return o instanceof ContentSupplier && ((ContentSupplier) o).name.equals(name);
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
