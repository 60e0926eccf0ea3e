/*
 * Wraps a version together with its first type and its combined availability, and ranks it by a
 * bit weight that is computed once in the constructor. compareTo puts higher weights first. When
 * weights are equal, the stream that expires later comes first.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory;

import static uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory.ProgrammeTypes.EDITORIAL;
import static uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory.ProgrammeTypes.ORIGINAL;

import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroAvailableVersions.Version;

class SortableProgrammeVersion implements Comparable<SortableProgrammeVersion> {

    final Version version;
    final String type;
    final CombinedAvailability availability;
    final int sortWeight;

    SortableProgrammeVersion(Version version, String type, CombinedAvailability availability) {
        this.version = version;
        this.type = type;
        this.availability = availability;
        sortWeight = buildWeight();
    }

    /**
     * Bits from high to low are: streamable 32, Editorial or Original 16, downloadable 8,
     * Editorial 4, Original 2. Each bit outweighs all the lower bits combined. For example, a
     * streamable, downloadable Editorial version scores 32+16+8+4=60, which beats a
     * downloadable-only Original at 16+8+2=26.
     */
    private int buildWeight() {
        return (availability.isStreamable() ? 1 << 5 : 0) +
                ((isEditorial() || isOriginal()) ? 1 << 4 : 0) +
                (availability.isDownloadable() ? 1 << 3 : 0) +
                (isEditorial() ? 1 << 2 : 0) +
                (isOriginal() ? 1 << 1 : 0);

    }

    private boolean isEditorial() {
        return EDITORIAL.equalsIgnoreCase(type);
    }

    private boolean isOriginal() {
        return ORIGINAL.equalsIgnoreCase(type);
    }

    @Override
    public int compareTo(SortableProgrammeVersion another) {
        if (sortWeight == another.sortWeight) {
            return compareStreamExpiry(another);
        }
        // The subtraction is reversed so larger weights sort first. Weights stay between 0 and 60,
        // so the subtraction cannot overflow.
        return another.sortWeight - sortWeight;
    }

    private int compareStreamExpiry(SortableProgrammeVersion another) {
        if (availability.isStreamable() && another.availability.isStreamable()) {
            // Expiry.compare ranks earlier dates, and any dated expiry against one that never
            // expires, as lower. Negating it puts later or never-expiring streams first. A tie
            // where either side cannot be streamed returns 0.
            return availability.getStreamExpiry().compare(another.availability.getStreamExpiry()) * -1;
        }
        return 0;
    }

}
