/*
 * Holds a public final MediaSelection reference; the selection is not copied, so later changes to
 * it show through.
 */
package uk.co.quarator.smpan.player.event;

import uk.co.quarator.smpan.player.media.MediaSelection;

/**
 * Bus event carrying the content selected for playback.
 */
public final class ContentSelectedEvent {
    public final MediaSelection content;

    public ContentSelectedEvent(MediaSelection content) {
        this.content = content;
    }
}
