/*
 * Holds a text value and a station id, read only through getters; nothing in this class assigns
 * either field.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

@SuppressWarnings("UnusedDeclaration")
public final class HighlightOverride {
    String text;
    String station_id;

    public String getText() {
        return text;
    }

    public String getStationId() {
        return station_id;
    }
}
