/*
 * Immutable event holding one MediaSelection reference. The selection's player can still be
 * cleared through release after the event is created.
 */
package uk.co.quarator.smpan.player.resolution;

import uk.co.quarator.smpan.player.media.MediaSelection;

/**
 * Bus event: a selection was resolved for the content.
 */
public final class ResolutionEvent {
    public final MediaSelection mediaSelection;

    public ResolutionEvent(MediaSelection mediaSelection) {
        this.mediaSelection = mediaSelection;
    }
}
