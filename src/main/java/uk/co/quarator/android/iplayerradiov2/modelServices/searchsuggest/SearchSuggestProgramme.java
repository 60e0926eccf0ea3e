/*
 * Immutable value for one search suggestion. The helper in this package fills it once through the
 * constructor. The station is null when the suggestion's station id was not found in the stations
 * list.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public final class SearchSuggestProgramme {
    /**
     * Id of the suggested item itself; groupPid below is built from the raw result's group pid.
     */
    private final ProgrammeId pid;
    private final ProgrammeId groupPid;
    private final String title;
    private final String subtitle;
    private final String synopsis;
    /**
     * Never null when built by the helper, because results whose type has no match are dropped.
     */
    private final Programme.Type type;
    /**
     * May be null: the helper leaves it unset when the stations list has no station with the
     * result's id.
     */
    private final Station station;

    public SearchSuggestProgramme(ProgrammeId pid, ProgrammeId groupPid, String title, String subtitle, String synopsis, Programme.Type type, Station station) {

        this.pid = pid;
        this.groupPid = groupPid;
        this.title = title;
        this.subtitle = subtitle;
        this.synopsis = synopsis;
        this.type = type;
        this.station = station;
    }

    public ProgrammeId getPid() {
        return pid;
    }

    public ProgrammeId getGroupPid() {
        return groupPid;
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
