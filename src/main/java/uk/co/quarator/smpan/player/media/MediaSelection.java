/*
 * Result of resolving content. The item, supplier, identifier and transfer format are fixed, while
 * the player can be cleared.
 */
package uk.co.quarator.smpan.player.media;

import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;

/**
 * What a media content identifier resolved to: the media item, who supplies it and in which
 * transfer format, and a player of its own when the media needs one (null otherwise).
 */
public final class MediaSelection {
    public final MediaItem mediaItem;
    public final ContentSupplier supplier;
    public final MediaContentIdentifier identifier;
    public final TransferFormat transferFormat;
    /**
     * The only mutable field. It is public and non-final, so release and direct writes both change
     * it, with no synchronisation.
     */
    public Player player;

    public MediaSelection(MediaItem mediaItem, ContentSupplier supplier, MediaContentIdentifier identifier, Player player, TransferFormat transferFormat) {
        this.mediaItem = mediaItem;
        this.supplier = supplier;
        this.identifier = identifier;
        this.player = player;
        this.transferFormat = transferFormat;
    }

    /**
     * Hands the selection's player over once playback runs on it, so that a later refresh reuses
     * the connected player instead of attaching it again.
     */
    public void release() {
        player = null;
    }

    @Override
    public String toString() {
        // Tolerates nulls: a null mediaItem is checked and prints as null, and a null supplier,
        // identifier or format also prints as null through string concatenation.
        return identifier + " " + (mediaItem == null ? null : mediaItem.getMediaUrl()) + " from " + supplier + " as " + transferFormat;
    }
}
