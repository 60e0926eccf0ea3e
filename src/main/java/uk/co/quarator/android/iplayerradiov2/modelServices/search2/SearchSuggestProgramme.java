/*
 * Holds one programme from a search-suggest result: its programme id, group id, image pid, title,
 * subtitle, synopsis and programme type, plus the station it matched, if any. Values are set only
 * through the constructors and read through getters, with no setters. The shorter constructor
 * passes a null station, so getStation may return null and callers must allow for that.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public final class SearchSuggestProgramme {
    private final ProgrammeId pid;
    private final ProgrammeId groupPid;
    private final String imagePid;
    private final String title;
    private final String subtitle;
    private final String synopsis;
    private final Programme.Type type;
    /**
     * Unlike the other fields this one is not final, yet nothing here changes it after
     * construction; it may hold null when no station matched.
     */
    private Station station;

    public SearchSuggestProgramme(ProgrammeId pid, ProgrammeId groupPid, String imagePid, String title, String subtitle, String synopsis, Programme.Type type, Station station) {
        this.pid = pid;
        this.groupPid = groupPid;
        this.imagePid = imagePid;
        this.title = title;
        this.subtitle = subtitle;
        this.synopsis = synopsis;
        this.type = type;
        this.station = station;
    }

    /**
     * Delegates with a null station, matching the case where a result's station could not be
     * found.
     */
    public SearchSuggestProgramme(ProgrammeId pid, ProgrammeId groupPid, String imagePid, String title, String subtitle, String synopsis, Programme.Type type) {
        this(pid, groupPid, imagePid, title, subtitle, synopsis, type, null);
    }

    public ProgrammeId getPid() {
        return pid;
    }

    public ProgrammeId getGroupPid() {
        return groupPid;
    }

    public String getImagePid() {
        return imagePid;
    }

    public Station getStation() {
        return station;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Programme.Type getType() {
        return type;
    }
}
