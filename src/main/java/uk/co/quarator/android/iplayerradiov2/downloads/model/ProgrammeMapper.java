/*
 * Flattens a Programme into the string map keyed by MetadataKey names that DownloadItemReader
 * later parses back.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.Programme;

public final class ProgrammeMapper {
    public static Map<String, String> toMetadata(Programme programme) {
        Map<String, String> metadata = new HashMap<>();
        metadata.put(MetadataKey.PROGRAMME_ID.name(), programme.getId().stringValue());
        metadata.put(MetadataKey.VPID.name(), programme.getPlayVersionId().stringValue());
        metadata.put(MetadataKey.DISPLAY_TITLE.name(), programme.getDisplayTitle());
        metadata.put(MetadataKey.DISPLAY_SUBTITLE.name(), programme.getDisplaySubtitle());
        metadata.put(MetadataKey.SHORT_SYNOPSIS.name(), programme.getShortSynopsis());
        metadata.put(MetadataKey.MED_SYNOPSIS.name(), programme.getMediumSynopsis());
        metadata.put(MetadataKey.LONG_SYNOPSIS.name(), programme.getLongSynopsis());
        metadata.put(MetadataKey.STATION_ID.name(), programme.getStationId().stringValue());
        // The guidance text is stored only when guidance applies, while the flag below is always
        // stored as "true" or "false".
        if (programme.hasGuidance()) {
            metadata.put(MetadataKey.PARENTAL_GUIDANCE_TEXT.name(), programme.getParentalGuidanceText());
        }
        metadata.put(MetadataKey.HAS_PARENTAL_GUIDANCE.name(), String.valueOf(programme.hasGuidance()));
        metadata.put(MetadataKey.TLEC_ID.name(), programme.getTlec().stringValue());
        // Stored as decimal text for Long.parseLong in getPlayDuration.
        metadata.put(MetadataKey.PLAY_DURATION.name(), String.valueOf(programme.getPlayVersionDuration()));
        if (programme.hasReleaseDate()) {
            // Epoch milliseconds as text; without a release date the key is absent and
            // getReleaseDate returns null.
            metadata.put(MetadataKey.RELEASE_DATE.name(), String.valueOf(programme.getReleaseDate().getTime()));
        }
        return metadata;
    }

}
