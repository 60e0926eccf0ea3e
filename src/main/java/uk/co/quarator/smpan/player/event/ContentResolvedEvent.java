/*
 * Immutable event exposing the MediaSelection as a public final field. The selection's own player
 * field stays mutable through it.
 */
package uk.co.quarator.smpan.player.event;

import uk.co.quarator.smpan.player.media.MediaSelection;

/**
 * Bus event carrying the content resolved for playback.
 */
public final class ContentResolvedEvent {
    public final MediaSelection content;

    public ContentResolvedEvent(MediaSelection content) {
        this.content = content;
    }
}
