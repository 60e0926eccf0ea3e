/*
 * Turns a JSON string into a MediaSelection with Gson and reports both malformed JSON and a
 * missing media section as IllegalArgumentException, so callers handle one failure type.
 */
package uk.co.quarator.android.mediaselector.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads a media selector JSON document: {"media": [{"bitrate": .., "connection": [{"href": ..,
 * "protocol": .., "transferFormat": .., "priority": .., ...}]}]}.
 */
public final class MediaSelectionParser {

    private MediaSelectionParser() {
    }

    /**
     * @throws IllegalArgumentException when the document is not JSON or has no media section
     */
    public static MediaSelection parse(String document) throws IllegalArgumentException {
        MediaSelection selection;
        try {
            // A new Gson is built on each call.
            selection = new Gson().fromJson(document, MediaSelection.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Media selection is not valid JSON", e);
        }
        // Gson returns null for a null or empty document and leaves media null when the key is
        // absent, as in "{}"; an empty media array still passes and is only refused by getMedia.
        if (selection == null || selection.media == null) {
            throw new IllegalArgumentException("Media selection has no media section");
        }
        return selection;
    }
}
