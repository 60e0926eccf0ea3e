/*
 * Immutable holder of one PlaybackModeChange.MediaType. The value (AUDIO, VIDEO or null) is stored
 * and returned unchanged, with no default.
 */
package uk.co.quarator.smpan.player.model;

import uk.co.quarator.smpan.player.media.PlaybackModeChange;

/**
 * Options of the media itself: whether it is audio or video.
 */
public final class MediaOptions {
    private final PlaybackModeChange.MediaType mediaType;

    public MediaOptions(PlaybackModeChange.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public PlaybackModeChange.MediaType getMediaType() {
        return mediaType;
    }
}
