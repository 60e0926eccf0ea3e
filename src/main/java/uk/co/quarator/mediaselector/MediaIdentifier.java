/*
 * Immutable wrapper around an id string that can only be created through of, since the constructor
 * is private. toString returns the id unchanged, null included.
 */
package uk.co.quarator.mediaselector;

/**
 * The id of the media to select, a programme version id or a station outlet id.
 */
public final class MediaIdentifier {
    private final String id;

    private MediaIdentifier(String id) {
        this.id = id;
    }

    public static MediaIdentifier of(String id) {
        return new MediaIdentifier(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
