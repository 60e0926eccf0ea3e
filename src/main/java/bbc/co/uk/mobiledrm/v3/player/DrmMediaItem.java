/*
 * A MediaItem pairing a media URI with a subtitles URI, built by DrmMediaSource.
 */
package bbc.co.uk.mobiledrm.v3.player;

import uk.co.quarator.smpan.player.media.MediaItem;

final class DrmMediaItem extends MediaItem {
    DrmMediaItem(String mediaUri, String subtitlesUri) {
        super(mediaUri, subtitlesUri);
    }
}
