/*
 * Entry point that wraps a DrmRequest and optional subtitles URL in a DrmMediaSource and returns a
 * PlaybackSession builder for it, with the caller's playback mode, mode listener and tracker.
 */
package bbc.co.uk.mobiledrm.v3.player;

import bbc.co.uk.mobiledrm.v3.analytics.FrameLayoutFactory;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

import uk.co.quarator.smpan.eventhandlers.PlayerCore;
import uk.co.quarator.smpan.player.PlaybackSession;
import uk.co.quarator.smpan.player.PlaybackSessionBuilder;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;

public final class PlaybackFactory {
    public static PlaybackSessionBuilder create(DrmRequest drmRequest,
                             String subtitlesUrl,
                             PlaybackModeChange.Mode playbackMode,
                             PlaybackModeChange.ModeChangeListener playbackModeListener,
                             SessionLoader sessionLoader,
                             FrameLayoutFactory frameLayoutFactory,
                             PlayerCore tracker) {
        // A null sessionLoader gives a selection with no player; see DrmMediaSource.resolve.
        DrmMediaSource mediaSource = new DrmMediaSource(drmRequest, subtitlesUrl, sessionLoader, frameLayoutFactory);
        // The session itself is built later by the caller from the returned builder.
        return PlaybackSession.builder(mediaSource, playbackMode, playbackModeListener, tracker);
    }
}
