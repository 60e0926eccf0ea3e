/*
 * Keeps the latest playback details seen on the event bus and from the player's progress listener,
 * and builds PlaybackInfo snapshots from them for each playback state. The constructor subscribes
 * every handler. Each handler only overwrites a field, and each create method reads the current
 * fields when it is called. Creating a snapshot before any PlaybackModeChange has arrived fails,
 * because mediaContent starts as null.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.player.event.ContentResolvedEvent;
import uk.co.quarator.smpan.player.event.ContentSelectedEvent;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.playback.model.ChunkEvent;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.ProgressEvent;

class PlaybackInfoFactory {
    /**
     * Both bitrates start at zero so that a total can be computed before any progress or chunk
     * event arrives.
     */
    private ProgressEvent videoBitrate = new ProgressEvent(new MediaChunk(0), 0f);
    private ChunkEvent audioBitrate = new ChunkEvent(new MediaChunk(0));
    private PlaybackModeChange mediaContent;
    /**
     * Null until the first progress callback, so snapshots taken earlier carry null progress.
     */
    private PlaybackSnapshot mediaProgress;
    private ContentSupplier contentSupplier;
    private TransferFormat transferFormat;

    /**
     * Method references are kept in fields so that each bus subscription uses one fixed listener
     * object per event type.
     */
    private final EventBus.Listener<PlaybackModeChange> mediaContentCallback = this::setMediaContent;
    private final EventBus.Listener<ContentResolvedEvent> contentResolvedCallback = this::onContentResolved;
    private final EventBus.Listener<ModeChangeEvent> contentFailedCallback = this::onContentFailed;
    private final EventBus.Listener<ContentSelectedEvent> contentSelectedCallback = this::onContentSelected;
    private final EventBus.Listener<ProgressEvent> bitrateCallback = this::setVideoBitrate;
    private final EventBus.Listener<ChunkEvent> audioBitrateCallback = this::setAudioBitrate;

    PlaybackInfoFactory(SmpPlayer smpPlayer, EventBus eventBus) {
        final PlaybackInfoFactory self = this;
        eventBus.subscribe(PlaybackModeChange.class, mediaContentCallback);
        eventBus.subscribe(ContentResolvedEvent.class, contentResolvedCallback);
        eventBus.subscribe(ContentSelectedEvent.class, contentSelectedCallback);
        eventBus.subscribe(ProgressEvent.class, bitrateCallback);
        eventBus.subscribe(ChunkEvent.class, audioBitrateCallback);
        eventBus.subscribe(ModeChangeEvent.class, contentFailedCallback);
        // Progress comes from the player, not from the bus; the cast selects which listener
        // interface the method reference implements.
        smpPlayer.addProgressListener((PlayerListener.ProgressListener) self::setMediaProgress);
    }

    private void setMediaContent(PlaybackModeChange mediaContent) {
        this.mediaContent = mediaContent;
    }

    private void onContentResolved(ContentResolvedEvent contentResolved) {
        contentSupplier = contentResolved.content.supplier;
        transferFormat = contentResolved.content.transferFormat;
    }

    /**
     * Any ModeChangeEvent clears the supplier but leaves the transfer format as it was.
     */
    private void onContentFailed(ModeChangeEvent contentFailed) {
        contentSupplier = null;
    }

    /**
     * Selection sets only the supplier; the transfer format changes only when content is resolved.
     */
    private void onContentSelected(ContentSelectedEvent contentSelected) {
        contentSupplier = contentSelected.content.supplier;
    }

    private void setVideoBitrate(ProgressEvent videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    private void setAudioBitrate(ChunkEvent audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    private void setMediaProgress(PlaybackSnapshot mediaProgress) {
        this.mediaProgress = mediaProgress;
    }

    /**
     * Adds the latest audio and video values; for example, 128 and 1500 give a MediaChunk of 1628,
     * and with no events yet both values are 0.
     */
    private MediaChunk calculateTotalBitrate() {
        int audioBitrateValue = audioBitrate.getBitrate().getValue();
        int videoBitrateValue = videoBitrate.getBitrate().getValue();
        return new MediaChunk(audioBitrateValue + videoBitrateValue);
    }

    PlaybackInfo createInitialInfo() {
        // The type fields come from the last PlaybackModeChange: its media type becomes avType and
        // its mode becomes mediaType.
        return new InitialPlaybackInfo(mediaContent.getVpid(), mediaContent.getMediaType(), mediaContent.getMode(), mediaProgress, contentSupplier, transferFormat, calculateTotalBitrate());
    }

    PlaybackInfo createTransitionInfo() {
        return new TransitionPlaybackInfo(mediaContent.getVpid(), mediaContent.getMediaType(), mediaContent.getMode(), mediaProgress, contentSupplier, transferFormat, calculateTotalBitrate());
    }

    PlaybackInfo createBufferingInfo() {
        return new BufferingPlaybackInfo(mediaContent.getVpid(), mediaContent.getMediaType(), mediaContent.getMode(), mediaProgress, contentSupplier, transferFormat, calculateTotalBitrate());
    }

    /**
     * The error handler and the CDN failover handler use this to capture the last known state.
     */
    PlaybackInfo createPlayingInfo() {
        return new PlayingPlaybackInfo(mediaContent.getVpid(), mediaContent.getMediaType(), mediaContent.getMode(), mediaProgress, contentSupplier, transferFormat, calculateTotalBitrate());
    }

    PlaybackInfo createFailedInfo() {
        return new FailedPlaybackInfo(mediaContent.getVpid(), mediaContent.getMediaType(), mediaContent.getMode(), mediaProgress, contentSupplier, transferFormat, calculateTotalBitrate());
    }

}
