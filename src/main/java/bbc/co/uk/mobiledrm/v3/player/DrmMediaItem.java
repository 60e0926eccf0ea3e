package bbc.co.uk.mobiledrm.v3.player;

import uk.co.quarator.smpan.f.b.o;

/**
 * Pairs a media URI with an optional subtitles URI for the player.
 */
final class DrmMediaItem extends o {
    DrmMediaItem(String mediaUri, String subtitlesUri) {
        super(mediaUri, subtitlesUri);
    }
}
