/*
 * Log message whose text is "Resolved " followed by the selection's toString, recomputed each time
 * getMessage or toString is called.
 */
package uk.co.quarator.smpan.logging;

import uk.co.quarator.smpan.player.media.MediaSelection;

public final class ResolvedLogMessage implements EventLogger.LogMessage {
    private final MediaSelection media;

    public ResolvedLogMessage(MediaSelection media) {
        this.media = media;
    }

    @Override
    final public String getMessage() {
        return String.format("Resolved %s", media.toString());
    }

    @Override
    final public String toString() {
        return getMessage();
    }

    /**
     * Equality and hash depend only on media, so the two stay consistent; a null media makes
     * getMessage, equals and hashCode throw.
     */
    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResolvedLogMessage that = (ResolvedLogMessage) o;
        return media.equals(that.media);
    }

    @Override
    final public int hashCode() {
        return media.hashCode();
    }
}
