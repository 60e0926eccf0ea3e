package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link StationId} represents a station
 */
public final class StationId extends StringIdBase {
    /**
     * Empty id marks an absent station.
     */
    public static final StationId NULL = new StationId("");

    /**
     * Constructor for {@link StationId}
     * @param unixName the station identifier
     */
    public StationId(String unixName) {
        super(unixName);
    }

    /**
     * A convenience method which returns the station id in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        return "StationId: " + id;
    }
}
