/*
 * Abstract content key holding a string id. Each subclass implements resolve and reports the
 * outcome through a ResolutionCallback.
 */
package uk.co.quarator.smpan.player.model;

import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.MediaSelection;

/**
 * Names the content a session plays and resolves it to the media to play. Each source of content
 * (a stream, a download) supplies its own resolution.
 */
public abstract class MediaContentIdentifier {
    private final String id;

    protected MediaContentIdentifier(String id) {
        this.id = id;
    }

    /**
     * Answers exactly once, through the callback.
     */
    public abstract void resolve(ResolutionCallback callback);

    public interface ResolutionCallback {
        /**
         * The success path, which receives the MediaSelection; onFailed carries an ErrorDetails
         * instead.
         */
        void onResolved(MediaSelection selection);

        void onFailed(ErrorDetails error);
    }

    @Override
    public boolean equals(Object o) {
        // Needs the same concrete class and the same id: two different subclasses with id "abc"
        // are not equal, even though their hashCode matches because it uses the id alone.
        return o != null && o.getClass() == getClass() && ((MediaContentIdentifier) o).id.equals(id);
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
