package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link StationOutletId} represents a single station outlet.
 */
public final class StationOutletId extends StringIdBase {
    /**
     * Empty id marks an absent outlet.
     */
    public static final StationOutletId NULL = new StationOutletId("");

    /**
     * Constructor for {@link StationOutletId}
     * @param outletId the station outlet identifier
     */
    public StationOutletId(String outletId) {
        super(outletId);
    }

    /**
     * A convenience method which returns the station outlet id in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        // Log form only; use stringValue for the raw outlet id.
        return "StationOutletId: " + id;
    }
}
