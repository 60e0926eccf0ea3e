/*
 * Picks one version from a list of available versions and turns it into a ProgrammeVersion. Each
 * version's availabilities are first reduced to those whose status is available. They are then
 * checked for the configured stream and download media set names, which gives a
 * CombinedAvailability. The stream expiry is the latest scheduled end among the stream entries, or
 * no expiry if any of those entries has no end. Versions are wrapped as SortableProgrammeVersion
 * and sorted so the preferred one comes first. That one is copied into a fresh ProgrammeVersion
 * with its pid, flags, expiry, warning and duration.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroAvailableVersions;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroAvailableVersions.Version;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroAvailableVersions.Version.Availabilities.Availability;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.ProgrammeVersion;

public final class ProgrammeVersionFactory {
    /**
     * Compared with equalsIgnoreCase, so "Available" also passes.
     */
    private static final String AVAILABLE_STATUS = "available";

    /**
     * Media set names that mark a stream entry and a download entry; they are matched with equals,
     * so case matters.
     */
    private final String streamMediaSet;
    private final String downloadMediaSet;

    public ProgrammeVersionFactory(String streamMediaSet, String downloadMediaSet) {
        this.streamMediaSet = streamMediaSet;
        this.downloadMediaSet = downloadMediaSet;
    }

    /**
     * Creates the {@link ProgrammeVersion} of the given
     * {@link NitroAvailableVersions}; an empty one when there are no versions.
     *
     * @param versions the available versions, may be null
     * @return a non-null instance
     */
    public ProgrammeVersion create(NitroAvailableVersions versions) {
        // Every empty case returns a blank ProgrammeVersion, so the sorting path never sees a null
        // versions object or a null version array.
        return hasNoVersions(versions) ? new ProgrammeVersion() : getBestProgrammeVersion(versions);
    }

    private static boolean hasNoVersions(NitroAvailableVersions versions) {
        // available is checked as a count, so zero counts as empty even when a version array is
        // present.
        return versions == null || versions.available == 0 || versions.version == null;
    }

    private ProgrammeVersion getBestProgrammeVersion(NitroAvailableVersions versions) {
        List<SortableProgrammeVersion> sortableProgrammeVersionList = getSortableProgrammeVersionList(versions);
        // compareTo orders the highest weight first, so index 0 holds the preferred version.
        Collections.sort(sortableProgrammeVersionList);
        return createProgrammeVersion(sortableProgrammeVersionList.get(0));
    }

    private List<SortableProgrammeVersion> getSortableProgrammeVersionList(NitroAvailableVersions versions) {
        List<SortableProgrammeVersion> items = new ArrayList<SortableProgrammeVersion>();
        for (Version version : versions.version) {
            items.add(getSortableProgrammeVersion(version));
        }
        return items;
    }

    private SortableProgrammeVersion getSortableProgrammeVersion(Version version) {
        CombinedAvailability availability = getCombinedAvailability(version.availabilities);
        // Only the first listed type of a version is used for weighting; any later types are
        // ignored.
        return new SortableProgrammeVersion(version, version.types.type[0], availability);
    }

    private CombinedAvailability getCombinedAvailability(NitroAvailableVersions.Version.Availabilities availabilities) {
        List<Availability> availableEntries = filterAvailableOnly(availabilities.availability);
        // A version is downloadable when any available entry carries the download media set; no
        // expiry is kept for downloads.
        boolean isDownloadable = containsMediaSet(availableEntries, downloadMediaSet);
        if (containsMediaSet(availableEntries, streamMediaSet)) {
            // Reached only after a stream entry has been found, so the exception in
            // getBestExpiryForMediaSet cannot fire from this call.
            Expiry expiry = getBestExpiryForMediaSet(availableEntries, streamMediaSet);
            return CombinedAvailability.createStreamable(expiry, isDownloadable);
        }
        return CombinedAvailability.createNotStreamable(isDownloadable);
    }

    private List<Availability> filterAvailableOnly(Availability[] unfilteredAvailabilities) {
        ArrayList<Availability> availableEntries = new ArrayList<Availability>();
        for (Availability availability : unfilteredAvailabilities) {
            // Calling equalsIgnoreCase on the constant means an entry with a null status is
            // dropped rather than throwing.
            if (AVAILABLE_STATUS.equalsIgnoreCase(availability.status)) {
                availableEntries.add(availability);
            }
        }
        return availableEntries;
    }

    /**
     * Returns the latest end among the entries that carry the media set. For example, ends on day
     * 3 and day 10 give day 10. An entry with no end date stops the scan and gives
     * WILL_NOT_EXPIRE, because nothing can outlast it.
     */
    private static Expiry getBestExpiryForMediaSet(List<Availability> availableEntries, String mediaSetName) {
        Expiry bestExpiry = null;
        for (Availability availableEntry : availableEntries) {
            if (!containsMediaSet(availableEntry, mediaSetName)) {
                continue;
            }
            Date endDate = availableEntry.scheduled_end;
            if (endDate == null) {
                bestExpiry = Expiry.WILL_NOT_EXPIRE;
                break;
            }
            // The first matching entry sets bestExpiry. Later entries replace it only when their
            // end is strictly later, so an equal end keeps the earlier object.
            if (bestExpiry == null || endDate.after(bestExpiry.getExpiryDate())) {
                bestExpiry = new Expiry(endDate);
            }
        }
        // A null here means no available entry carried the media set at all.
        if (bestExpiry == null) {
            throw new IllegalArgumentException(
                    "Availabilities must contain one availability with the provided media set");
        }
        return bestExpiry;
    }

    /**
     * Returns true at the first entry that has the media set; an empty list gives false.
     */
    private static boolean containsMediaSet(List<Availability> availableEntries, String mediaSetName) {
        for (Availability availableEntry : availableEntries) {
            if (containsMediaSet(availableEntry, mediaSetName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every media set on one entry by exact name match.
     */
    private static boolean containsMediaSet(Availability availability, String mediaSetName) {
        for (int i = 0; i < availability.media_sets.media_set.length; i++) {
            if (mediaSetName.equals(availability.media_sets.media_set[i].name)) {
                return true;
            }
        }
        return false;
    }

    private static ProgrammeVersion createProgrammeVersion(SortableProgrammeVersion sortableVersion) {
        ProgrammeVersion version = new ProgrammeVersion();
        Version v = sortableVersion.version;
        version.setVpid(v.pid);
        // Download availability is copied whether or not the version can be streamed.
        version.setDownloadAvailable(sortableVersion.availability.isDownloadable());

        boolean isStreamable = sortableVersion.availability.isStreamable();
        version.setStreamAvailable(isStreamable);
        // The expiry is read only when the version can be streamed, because getStreamExpiry throws
        // otherwise. For a version that cannot be streamed, neither expiry setter is called.
        if (isStreamable) {
            setProgrammeVersionExpiry(version, sortableVersion.availability.getStreamExpiry());
        }
        // A warning is set only when the version reports one, and it uses the short form.
        if (v.hasWarning()) {
            version.setWarning(v.getShortWarning());
        }
        version.setDuration(v.duration);
        return version;
    }

    private static void setProgrammeVersionExpiry(ProgrammeVersion version, Expiry expiry) {
        // An expiry with a date is stored as that date; WILL_NOT_EXPIRE goes to the separate "will
        // not expire" setter instead.
        if (expiry.willExpire()) {
            version.setStreamExpiryDate(expiry.getExpiryDate());
        } else {
            version.setStreamWillNotExpire();
        }
    }
}
