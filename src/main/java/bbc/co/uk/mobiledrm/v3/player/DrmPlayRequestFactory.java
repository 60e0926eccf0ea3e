/*
 * Turns a DRM download request plus playback settings into a playback session builder by
 * delegating to PlaybackFactory and then attaching media options built from the media type.
 */
package bbc.co.uk.mobiledrm.v3.player;

import bbc.co.uk.mobiledrm.v3.analytics.FrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.eventhandlers.PlayerCore;
import uk.co.quarator.smpan.player.PlaybackSessionBuilder;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.model.MediaOptions;

/**
 * Holds no state; its single static method is the whole of its use.
 */
public final class DrmPlayRequestFactory {
    /**
     * Builds a play request for a stored DRM download: its content resolves, once the session
     * loader has opened the download, to a local-disk selection played through that session. The
     * media type is handed to the request's media options; no mode change listener is set.
     */
    public static PlaybackSessionBuilder create(DrmRequest drmRequest,
                                                String subtitlesUrl,
                                                PlaybackModeChange.Mode playbackMode,
                                                PlaybackModeChange.MediaType mediaType,
                                                SessionLoader sessionLoader,
                                                FrameLayoutFactory frameLayoutFactory,
                                                PlayerCore tracker) {
        // The fourth argument to PlaybackFactory.create is passed as null, and withMediaOptions is
        // applied to the builder that call returns, so the media type is the last setting made.
        return PlaybackFactory.create(drmRequest, subtitlesUrl, playbackMode, null, sessionLoader, frameLayoutFactory, tracker)
                .withMediaOptions(new MediaOptions(mediaType));
    }
}
