package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link StationKey} represents a single station by its key
 */
public final class StationKey extends StringIdBase {
    /**
     * Empty key marks an absent station key.
     */
    public static final StationKey NULL = new StationKey("");

    /**
     * Constructor for {@link StationKey}
     * @param stationKey the station key
     */
    public StationKey(String stationKey) {
        super(stationKey);
    }

    /**
     * A convenience method which returns the station key in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        // Log form only; stringValue gives the raw key.
        return "StationKey: " + id;
    }
}
