package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link TlecId} represents a TLEC identifier
 */
public final class TlecId extends TopLevelProgrammeIdentifier {
    /**
     * Empty id marks the absence of a container.
     */
    public static final TlecId NULL = new TlecId("");

    /**
     * Constructor for {@link TlecId}
     * @param PID the TLEC identifier
     */
    public TlecId(final String PID) {
        super(PID);
    }

    /**
     * A convenience method which returns the PID in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        return "TLEC:" + id;
    }

    public boolean isNotNull() {
        // Uses equals, so any empty TlecId counts as null, not only this instance.
        return !NULL.equals(this);
    }
}
