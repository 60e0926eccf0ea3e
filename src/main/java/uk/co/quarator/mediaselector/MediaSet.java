/*
 * Wraps a media set name, and toString returns that name unchanged, which is how
 * MediaSelectorRequest writes it into the URL path.
 */
package uk.co.quarator.mediaselector;

/**
 * The name of the media set a selection is made from.
 */
public final class MediaSet {
    private final String name;

    private MediaSet(String name) {
        this.name = name;
    }

    public static MediaSet of(String name) {
        return new MediaSet(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
