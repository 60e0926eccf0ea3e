/*
 * Resolves a DrmRequest into a player MediaSelection for content played from local disk in the
 * "smooth" transfer format. When a SessionLoader is supplied, resolution waits for it to deliver a
 * PlaybackControl, which is wrapped in a PlayerAdapter and used as the selection's player; without
 * a loader the selection carries no player.
 */
package bbc.co.uk.mobiledrm.v3.player;

import bbc.co.uk.mobiledrm.v3.analytics.FrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.analytics.PlayerAdapter;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.TransferFormat;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;

final class DrmMediaSource extends MediaContentIdentifier {
    private final DrmRequest drmRequest;
    private final SessionLoader sessionLoader;
    private final FrameLayoutFactory frameLayoutFactory;

    public DrmMediaSource(DrmRequest drmRequest, String subtitlesUri, SessionLoader sessionLoader, FrameLayoutFactory frameLayoutFactory) {
        // The request URL doubles as the content identifier and as the media URI in the resulting
        // MediaItem.
        super(drmRequest.getUrl());
        this.drmRequest = drmRequest;
        this.subtitlesUri = subtitlesUri;
        this.sessionLoader = sessionLoader;
        this.frameLayoutFactory = frameLayoutFactory;
    }

    private final String subtitlesUri;

    @Override
    public void resolve(final ResolutionCallback context) {
        if (sessionLoader != null) {
            // Resolution completes only when the loader calls onLoaded; if it never does, the
            // callback is never resolved.
            sessionLoader.load(drmRequest, new SessionLoader.Callback() {
                @Override
                public void onLoaded(PlaybackControl playbackControl) {
                    PlayerAdapter adapter = new PlayerAdapter(playbackControl, frameLayoutFactory);
                    SelectionHandler handler = new SelectionHandler(drmRequest.getUrl(), subtitlesUri, DrmMediaSource.this, adapter);
                    handler.select(context);
                }
            });
        } else {
            // Without a loader the selection is built at once, with a null player.
            SelectionHandler handler = new SelectionHandler(drmRequest.getUrl(), subtitlesUri, this, null);
            handler.select(context);
        }
    }

    private static class SelectionHandler {
        private final String mediaUri;
        private final String subtitlesUri;
        private final DrmMediaSource source;
        private final Player player;

        public SelectionHandler(String mediaUri, String subtitlesUri, DrmMediaSource source, Player player) {
            this.mediaUri = mediaUri;
            this.subtitlesUri = subtitlesUri;
            this.source = source;
            this.player = player;
        }

        public void select(ResolutionCallback availableSelection) {
            // Each call builds a fresh item and selection; the supplier name "localdisk" and
            // format "smooth" are fixed for all DRM sources.
            MediaItem mediaItem = new DrmMediaItem(mediaUri, subtitlesUri);
            ContentSupplier deliveryType = new ContentSupplier("localdisk");
            availableSelection.onResolved(new MediaSelection(mediaItem, deliveryType, source, player, new TransferFormat("smooth")));
        }
    }
}
