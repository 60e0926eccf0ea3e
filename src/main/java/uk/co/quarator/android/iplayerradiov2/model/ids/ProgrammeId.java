package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link ProgrammeId} represents a programme
 */
public final class ProgrammeId extends TopLevelProgrammeIdentifier {
    /**
     * Empty id marks an absent programme; compare with equals or isEmpty.
     */
    public static final ProgrammeId NULL = new ProgrammeId("");

    /**
     * Constructor for {@link ProgrammeId}
     * @param PID the programme identifier
     */
    public ProgrammeId(final String PID) {
        super(PID);
    }

    public ProgrammeId(DeepLinkId deepLinkId) {
        // Keeps only the string value of the deep link.
        this(deepLinkId.stringValue());
    }

    /**
     * A convenience method which returns the PID in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        return "PID:" + id;
    }
}
