/*
 * MediaItem subtype with no extra state; its type alone tells it apart from DASH media.
 */
package uk.co.quarator.smpan.player.media;

/**
 * A progressive video file.
 */
public class VideoMediaItem extends MediaItem {
    public VideoMediaItem(String mediaUrl, String subtitlesUrl) {
        super(mediaUrl, subtitlesUrl);
    }
}
