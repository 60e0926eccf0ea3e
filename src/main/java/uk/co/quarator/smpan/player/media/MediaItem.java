/*
 * Immutable pair of a media url and a subtitles url, used as the base class of DashMediaItem and
 * VideoMediaItem, which add no fields.
 */
package uk.co.quarator.smpan.player.media;

/**
 * The media to play: its url (for DASH, the manifest's) and its subtitles url, which may be null
 * or empty.
 */
public class MediaItem {
    private final String mediaUrl;
    private final String subtitlesUrl;

    public MediaItem(String mediaUrl, String subtitlesUrl) {
        this.mediaUrl = mediaUrl;
        this.subtitlesUrl = subtitlesUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Returned exactly as stored; callers must handle both null and empty, because nothing here
     * normalises the value.
     */
    public String getSubtitlesUrl() {
        return subtitlesUrl;
    }
}
