/*
 * Supplies the recently seen tracks that belong to one programme.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public interface RecentTracksProvider {

    public List<Track> getRecentTracks(ProgrammeId programmeId);

}
