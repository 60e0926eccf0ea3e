package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.player.media.Vpid;
import uk.co.quarator.smpan.playback.metrics.MediaChunk;
import uk.co.quarator.smpan.playback.metrics.PlaybackSnapshot;

/**
 * Snapshot for the playing state. It also serves as the last known state when playback fails.
 */
final class PlayingPlaybackInfo extends PlaybackInfo {
    PlayingPlaybackInfo(
            Vpid vpid,
            PlaybackModeChange.AvType avType,
            PlaybackModeChange.Mode mediaType,
            PlaybackSnapshot mediaProgress,
            ContentSupplier resolvedContentSupplier,
            TransferFormat resolvedTransferFormat,
            MediaChunk totalBitrate) {
        super(vpid, avType, mediaType, mediaProgress, resolvedContentSupplier, resolvedTransferFormat, totalBitrate);
    }
}
