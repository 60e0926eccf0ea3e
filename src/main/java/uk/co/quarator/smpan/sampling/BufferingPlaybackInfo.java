/*
 * Playback snapshot marked as the buffering state; it adds nothing to PlaybackInfo except its
 * type.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

final class BufferingPlaybackInfo extends PlaybackInfo {
    BufferingPlaybackInfo(
            MediaIdentifier vpid,
            PlaybackModeChange.MediaType avType,
            PlaybackModeChange.Mode mediaType,
            PlaybackSnapshot mediaProgress,
            ContentSupplier resolvedContentSupplier,
            TransferFormat resolvedTransferFormat,
            MediaChunk totalBitrate) {
        super(vpid, avType, mediaType, mediaProgress, resolvedContentSupplier, resolvedTransferFormat, totalBitrate);
    }

    @Override
    public boolean equals(Object o) {
        // Requires the other object to be buffering info as well, because PlaybackInfo.equals
        // alone accepts any subclass. A buffering snapshot and a playing snapshot with equal
        // fields are therefore unequal here.
        return o instanceof BufferingPlaybackInfo && super.equals(o);
    }
}
