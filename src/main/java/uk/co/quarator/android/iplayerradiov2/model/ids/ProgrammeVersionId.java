package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link ProgrammeVersionId} represents a single version of a programme
 */
public final class ProgrammeVersionId extends StringIdBase {
    /**
     * Empty id marks an absent version.
     */
    public static final ProgrammeVersionId NULL = new ProgrammeVersionId("");

    /**
     * Constructor for {@link ProgrammeVersionId}
     * @param VPID the programme version identifier
     */
    public ProgrammeVersionId(final String VPID) {
        super(VPID);
    }

    /**
     * A convenience method which returns the VPID in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        // Log form only; use stringValue for the raw id.
        return "VPID: " + id;
    }

}
