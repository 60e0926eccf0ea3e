/*
 * Gson fills this from the media selector JSON; getMedia then requires at least one media entry.
 */
package uk.co.quarator.android.mediaselector.model;

import java.util.List;

import uk.co.quarator.mediaselector.MediaSelectionException;
import uk.co.quarator.mediaselector.servermodels.Media;

/**
 * A parsed media selection: the media entries the selector offered, each with its connections.
 */
public class MediaSelection {
    /**
     * Package-private and named after the JSON key "media", so Gson sets it by field name and
     * MediaSelectionParser can null-check it.
     */
    List<Media> media;

    public MediaSelection(List<Media> media) {
        this.media = media;
    }

    /**
     * @throws MediaSelectionException when the selection holds no media
     */
    public List<Media> getMedia() throws MediaSelectionException {
        // Parsing only makes sure the list is not null, so an empty "media": [] array is rejected
        // here.
        if (media == null || media.isEmpty()) {
            throw new MediaSelectionException("Media selection holds no media");
        }
        return media;
    }
}
