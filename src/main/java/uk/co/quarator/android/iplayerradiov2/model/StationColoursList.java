/*
 * Keeps per-station line and fill colours keyed by station id string, plus a generic pair used as
 * the fallback.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.HashMap;

public final class StationColoursList {

    private Colour genericLineColour;
    private Colour genericFillColour;
    /**
     * Putting a colour for an id that is already present replaces the earlier colour.
     */
    private HashMap<String, Colour> lineColours = new HashMap<String, Colour>();
    private HashMap<String, Colour> fillColours = new HashMap<String, Colour>();

    public Colour getGenericLineColour() {
        return genericLineColour;
    }

    public void setGenericLineColour(Colour colour) {
        this.genericLineColour = colour;
    }

    public Colour getGenericFillColour() {
        return genericFillColour;
    }

    public void setGenericFillColour(Colour colour) {
        this.genericFillColour = colour;
    }

    public void putLineColour(String stationId, Colour lineColour) {
        lineColours.put(stationId, lineColour);
    }

    public void putFillColour(String stationId, Colour fillColour) {
        fillColours.put(stationId, fillColour);
    }

    public Colour getLineColour(String stationId) {
        // A null or unmapped id returns the generic colour, which stays null until its setter is
        // called; getFillColour follows the same rule.
        if ((stationId == null) || (! lineColours.containsKey(stationId))) {
            return getGenericLineColour();
        }
        return lineColours.get(stationId);
    }

    public Colour getFillColour(String stationId) {
        if ((stationId == null) || (! fillColours.containsKey(stationId))) {
            return getGenericFillColour();
        }
        return fillColours.get(stationId);
    }

}
