/*
 * Value object for a media version id. Equality and hash use the id string, which must be non-null
 * for them, and toString returns it unchanged.
 */
package uk.co.quarator.smpan.player.media;

/**
 * The id of the media version being played (its vpid).
 */
public final class MediaIdentifier {
    private final String id;

    public MediaIdentifier(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaIdentifier && ((MediaIdentifier) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
