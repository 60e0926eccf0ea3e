package bbc.co.uk.mobiledrm.v3.player;

import bbc.co.uk.mobiledrm.v3.analytics.FrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.f.a_2;
import uk.co.quarator.smpan.f.b.k;
import uk.co.quarator.smpan.f.b_2;

public final class PlaybackFactory {
    /**
     * Builds a player for a DRM request. subtitlesUrl may be null, and so may sessionLoader, in
     * which case no player adapter is attached.
     */
    public static b_2 create(DrmRequest drmRequest,
                             String subtitlesUrl,
                             k.b playbackMode,
                             k.a playbackModeListener,
                             SessionLoader sessionLoader,
                             FrameLayoutFactory frameLayoutFactory,
                             uk.co.quarator.smpan.k.a.a tracker) {
        DrmMediaSource mediaSource = new DrmMediaSource(drmRequest, subtitlesUrl, sessionLoader, frameLayoutFactory);
        return a_2.a(mediaSource, playbackMode, playbackModeListener, tracker);
    }
}
