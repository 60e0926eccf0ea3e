/*
 * A PlaybackInfo that marks a snapshot of a transition. It holds exactly what InitialPlaybackInfo
 * holds, and only its type tells the two apart when code checks which kind of snapshot it has.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

/**
 * Snapshot taken for the transition state.
 */
final class TransitionPlaybackInfo extends PlaybackInfo {
    TransitionPlaybackInfo(
            MediaIdentifier vpid,
            PlaybackModeChange.MediaType avType,
            PlaybackModeChange.Mode mediaType,
            PlaybackSnapshot mediaProgress,
            ContentSupplier resolvedContentSupplier,
            TransferFormat resolvedTransferFormat,
            MediaChunk totalBitrate) {
        // The arguments go up in the same order as in InitialPlaybackInfo, so the two kinds carry
        // the same data.
        super(vpid, avType, mediaType, mediaProgress, resolvedContentSupplier, resolvedTransferFormat, totalBitrate);
    }
}
