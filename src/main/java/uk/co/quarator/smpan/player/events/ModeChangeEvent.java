/*
 * Immutable event pairing the MediaItem to load with its MediaIdentifier, both stored as given.
 */
package uk.co.quarator.smpan.player.events;

import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.media.MediaItem;

/**
 * Bus event: the media item is to be loaded into the player now.
 */
public final class ModeChangeEvent {
    /**
     * The item may be a DashMediaItem or a VideoMediaItem. Both subclasses share MediaItem's url
     * getters and add no state.
     */
    private final MediaItem mediaItem;
    private final MediaIdentifier mediaIdentifier;

    public ModeChangeEvent(MediaItem mediaItem, MediaIdentifier mediaIdentifier) {
        this.mediaItem = mediaItem;
        this.mediaIdentifier = mediaIdentifier;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }
}
