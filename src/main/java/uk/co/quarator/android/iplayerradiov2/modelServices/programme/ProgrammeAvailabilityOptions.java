/*
 * Holds whether programme requests should include availability and, optionally, which availability
 * entity type to ask for. Neither value changes after construction. The static factories cover
 * three cases: ignoring availability, including it with no entity type, and including it with a
 * given type.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

public class ProgrammeAvailabilityOptions {
    private boolean mIncludeAvailability;
    private String  mAvailabilityEntityType;

    public ProgrammeAvailabilityOptions(boolean includeAvailability) {
        mIncludeAvailability = includeAvailability;
        // With this constructor the entity type stays null, and getAvailabilityEntityType returns
        // it unchanged.
        mAvailabilityEntityType = null;
    }

    public ProgrammeAvailabilityOptions(boolean includeAvailability,
                                         String availabilityEntityType) {
        mIncludeAvailability = includeAvailability;
        mAvailabilityEntityType = availabilityEntityType;
    }

    public boolean shouldIncludeAvailability() {
        return mIncludeAvailability;
    }

    public String getAvailabilityEntityType() {
        return mAvailabilityEntityType;
    }

    public static ProgrammeAvailabilityOptions createIgnoreAvailabilityOptions() {
        return new ProgrammeAvailabilityOptions(false);
    }

    public static ProgrammeAvailabilityOptions createIncludeAvailabilityWithEntityTypeOptions(String entityType) {
        return new ProgrammeAvailabilityOptions(true, entityType);
    }

    public static ProgrammeAvailabilityOptions createIncludeAvailabilityOptions() {
        return new ProgrammeAvailabilityOptions(true);
    }
}
