/*
 * Immutable event carrying one MediaSelection by reference. MediaSelection.release can still clear
 * that selection's player later.
 */
package uk.co.quarator.smpan.player.events;

import uk.co.quarator.smpan.player.media.MediaSelection;

/**
 * Bus event: the session's content resolved to this selection.
 */
public final class MediaResolvedEvent {
    public final MediaSelection mediaSelection;

    public MediaResolvedEvent(MediaSelection mediaSelection) {
        this.mediaSelection = mediaSelection;
    }
}
