/*
 * MediaItem subtype that adds no state; its type alone marks the media as DASH.
 */
package uk.co.quarator.smpan.player.media;

/**
 * Media delivered by DASH; its url is the manifest's.
 */
public class DashMediaItem extends MediaItem {
    public DashMediaItem(String manifestUrl, String subtitlesUrl) {
        super(manifestUrl, subtitlesUrl);
    }
}
