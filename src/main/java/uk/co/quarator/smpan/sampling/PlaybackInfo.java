/*
 * Immutable snapshot of a playback's media identifier, mode, progress, resolved supplier and
 * format, and combined bitrate, used as the payload of state transitions. Subclasses mark which
 * state the snapshot describes. Equality compares all seven fields. This object's identifier and
 * two type fields must be non-null; the other fields may be null.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

public abstract class PlaybackInfo {
    private final MediaIdentifier vpid;
    private final PlaybackModeChange.MediaType avType;
    private final PlaybackModeChange.Mode mediaType;
    private final PlaybackSnapshot mediaProgress;
    private final ContentSupplier resolvedContentSupplier;
    private final TransferFormat resolvedTransferFormat;
    /**
     * Sum of the audio and video bitrates, as computed by PlaybackInfoFactory.
     */
    private final MediaChunk totalBitrate;

    /**
     * Stores each argument as given, with no null checks; equals shows which fields must be
     * non-null.
     */
    public PlaybackInfo(MediaIdentifier vpid,
                        PlaybackModeChange.MediaType avType,
                        PlaybackModeChange.Mode mediaType,
                        PlaybackSnapshot mediaProgress,
                        ContentSupplier resolvedContentSupplier,
                        TransferFormat resolvedTransferFormat,
                        MediaChunk totalBitrate){
        this.vpid = vpid;
        this.avType = avType;
        this.mediaType = mediaType;
        this.mediaProgress = mediaProgress;
        this.resolvedContentSupplier = resolvedContentSupplier;
        this.resolvedTransferFormat = resolvedTransferFormat;
        this.totalBitrate = totalBitrate;
    }

    public PlaybackSnapshot getMediaProgress() {
        return mediaProgress;
    }

    public MediaIdentifier getVpid() {
        return vpid;
    }

    public PlaybackModeChange.MediaType getAvType() {
        return avType;
    }

    public PlaybackModeChange.Mode getMediaType() {
        return mediaType;
    }

    public ContentSupplier getResolvedContentSupplier() {
        return resolvedContentSupplier;
    }

    public TransferFormat getResolvedTransferFormat() {
        return resolvedTransferFormat;
    }

    public MediaChunk getTotalBitrate() {
        return totalBitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PlaybackInfo)) return false;

        PlaybackInfo info = (PlaybackInfo) o;

        // The first three fields are dereferenced directly, so a snapshot with a null identifier
        // or type field throws here, while the other fields may be null on either side. The
        // subclass type is not checked, so a subclass that needs it adds its own instanceof test.
        return  (vpid.equals(info.vpid) &&
                avType.equals(info.avType) &&
                mediaType.equals(info.mediaType) &&
                valuesEqual(mediaProgress, info.mediaProgress) &&
                valuesEqual(resolvedContentSupplier, info.resolvedContentSupplier) &&
                valuesEqual(resolvedTransferFormat, info.resolvedTransferFormat) &&
                valuesEqual(totalBitrate, info.totalBitrate)
        );
    }

    /**
     *  Checks whether the values are the same reference, or the first is not null and equals the second
     *  @param v1 The first value to be compared
     *  @param v2 The second value to be compared
     *  @return Whether v1 is the same reference as v2 or equal to it
     */
    private boolean valuesEqual(Object v1, Object v2) {
        return v1 == v2 || (v1 != null && v1.equals(v2));
    }

    @Override
    public String toString() {
        // Builds a multi-line dump: the runtime class string runs straight into the first label,
        // then each field gets its own line. For example, a playing snapshot starts "class
        // ...PlayingPlaybackInfovpid: ...".
        String res = "";

        res += this.getClass().toString();
        res += "vpid: " + getVpid() + "\n";
        res += "avType: " + getAvType() + "\n";
        res += "mediaType: " + getMediaType() + "\n";
        res += "mediaProgress: " + getMediaProgress() + "\n";
        res += "resolvedContentSupplier: " + getResolvedContentSupplier() + "\n";
        res += "resolvedTransferFormat: " + getResolvedTransferFormat() + "\n";
        res += "totalBitrate: " + getTotalBitrate() + "\n";

        return res;
    }
}
