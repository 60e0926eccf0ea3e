/*
 * Turns playback mode changes into the counted "content" analytics property. The media type gives
 * "video" or "audio", and the mode adds a prefix of "ondemand." or "simulcast.", so a LIVE AUDIO
 * change reports "simulcast.audio". Construction reports "unknown" at once, so the property has a
 * value before any status change.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;

public class ContentTypeReporter implements PlayerListener.StatusListener {
    private final String defaultContentType = "unknown";
    private AnalyticsCounter analytics;

    public ContentTypeReporter(AnalyticsCounter analytics) {
        this.analytics = analytics;
        reportContentType(defaultContentType);
    }

    @Override
    public void onStatusChanged(PlaybackModeChange playbackModeChange) {
        PlaybackModeChange.Mode mode = playbackModeChange.getMode();
        PlaybackModeChange.MediaType mediaType = playbackModeChange.getMediaType();
        // If either part is missing, the property falls back to "unknown" rather than keeping the
        // previous content type.
        if (mode == null || mediaType == null) {
            reportContentType(defaultContentType);
            return;
        }

        String typeString;

        switch(mediaType) {
            case VIDEO:
                typeString = "video";
                break;
            case AUDIO:
                typeString = "audio";
                break;
            default:
                // Only VIDEO and AUDIO are mapped; any other media type throws an unchecked
                // exception out of the listener.
                throw new RuntimeException();
        }

        if (mode == PlaybackModeChange.Mode.ON_DEMAND) {
            typeString = "ondemand." + typeString;
        } else if(mode == PlaybackModeChange.Mode.LIVE) {
            typeString = "simulcast." + typeString;
        } else {
            // Likewise, a mode other than ON_DEMAND or LIVE throws instead of reporting.
            throw new RuntimeException();
        }
        reportContentType(typeString);

    }

    private void reportContentType(String contentType) {
        analytics.reportCountedProperty("content", contentType);
    }

}
