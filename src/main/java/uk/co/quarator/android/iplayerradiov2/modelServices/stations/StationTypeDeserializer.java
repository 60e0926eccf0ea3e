/*
 * Turns a station's JSON sub-type string into a StationType. deserialize serves Gson, and
 * getStationType serves direct callers. Matching ignores case, so "Regional" and "REGIONAL" both
 * give Regional.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import uk.co.quarator.android.iplayerradiov2.model.StationType;

public final class StationTypeDeserializer implements JsonDeserializer<StationType> {

    private static final String NATIONAL = "national";
    private static final String REGIONAL = "regional";
    private static final String LOCAL = "local";

    @Override
    public StationType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        String input = json.getAsString();
        return getStationType(input);
    }

    /**
     * input must not be null, because equalsIgnoreCase is called on it. Any string other than the
     * three known names returns null rather than throwing.
     */
    public static StationType getStationType(String input) {
        if (input.equalsIgnoreCase(NATIONAL)) {
            return StationType.National;
        } else if (input.equalsIgnoreCase(REGIONAL)) {
            return StationType.Regional;
        } else if (input.equalsIgnoreCase(LOCAL)) {
            return StationType.Local;
        }
        return null;
    }
}
