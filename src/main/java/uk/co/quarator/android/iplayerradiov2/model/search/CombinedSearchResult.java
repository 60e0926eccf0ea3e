/*
 * Pairs the programme list and the podcast list that a search produced, and reports their summed
 * size.
 */
package uk.co.quarator.android.iplayerradiov2.model.search;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;

public class CombinedSearchResult {

    private ProgrammeList mProgrammeList;
    private List<Podcast> mPodcasts;

    public CombinedSearchResult(ProgrammeList programmeList, List<Podcast> podcasts) {
        mProgrammeList = programmeList;
        mPodcasts = podcasts;
    }

    /**
     * Adds the programme count to the podcast count, so 3 programmes and 2 podcasts give 5; both
     * parts must be non-null.
     */
    public int getCombinedTotalCount() {
        return mProgrammeList.getProgrammeCount() + mPodcasts.size();
    }

    public ProgrammeList getProgrammeList() {
        return mProgrammeList;
    }

    public List<Podcast> getPodcasts() {
        return mPodcasts;
    }
}
