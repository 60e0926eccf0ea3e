package bbc.co.uk.mobiledrm.v3.player;

import bbc.co.uk.mobiledrm.v3.analytics.FrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.analytics.PlayerAdapter;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.PlaybackControl;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.f.b.h;
import uk.co.quarator.smpan.f.b.m;
import uk.co.quarator.smpan.f.b.n;
import uk.co.quarator.smpan.f.b.o;
import uk.co.quarator.smpan.f.b.p;
import uk.co.quarator.smpan.f.c.d;
import uk.co.quarator.smpan.f.c.g;

/**
 * A media source for a DRM request, where playback is played from the local disk.
 */
final class DrmMediaSource extends h {
    private final DrmRequest drmRequest;
    private final SessionLoader sessionLoader;
    private final FrameLayoutFactory frameLayoutFactory;

    /**
     * super receives the request URL as this source's identifier.
     */
    public DrmMediaSource(DrmRequest drmRequest, String subtitlesUri, SessionLoader sessionLoader, FrameLayoutFactory frameLayoutFactory) {
        super(drmRequest.getUrl());
        this.drmRequest = drmRequest;
        this.subtitlesUri = subtitlesUri;
        this.sessionLoader = sessionLoader;
        this.frameLayoutFactory = frameLayoutFactory;
    }

    private final String subtitlesUri;

    @Override
    public void a(final g context) {
        // With no loader, the selection is given a null player.
        if (sessionLoader != null) {
            // The handler is handed over only once the session has loaded, so selection waits on
            // the loader callback.
            sessionLoader.load(drmRequest, new SessionLoader.Callback() {
                @Override
                public void onLoaded(PlaybackControl playbackControl) {
                    PlayerAdapter adapter = new PlayerAdapter(playbackControl, frameLayoutFactory);
                    SelectionHandler handler = new SelectionHandler(drmRequest.getUrl(), subtitlesUri, DrmMediaSource.this, adapter);
                    context.a(handler);
                }
            });
        } else {
            SelectionHandler handler = new SelectionHandler(drmRequest.getUrl(), subtitlesUri, this, null);
            context.a(handler);
        }
    }

    /**
     * Answers a media selection request with one fixed choice: a localdisk delivery in the smooth
     * format.
     */
    private static class SelectionHandler implements d {
        private final String mediaUri;
        private final String subtitlesUri;
        private final DrmMediaSource source;
        private final uk.co.quarator.smpan.h.a.a player;

        public SelectionHandler(String mediaUri, String subtitlesUri, DrmMediaSource source, uk.co.quarator.smpan.h.a.a player) {
            this.mediaUri = mediaUri;
            this.subtitlesUri = subtitlesUri;
            this.source = source;
            this.player = player;
        }

        @Override
        public void a(d.b failure) {
            // Failures are passed straight on without any handling here.
            failure.a();
        }

        @Override
        public void a(d.a availableSelection) {
            o mediaItem = new DrmMediaItem(mediaUri, subtitlesUri);
            n deliveryType = new n("localdisk");
            availableSelection.a(new m(mediaItem, deliveryType, source, player, new p("smooth")));
        }
    }
}
