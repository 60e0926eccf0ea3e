/*
 * Turns raw search-suggest results into SearchSuggestProgramme objects, matching each result's
 * station id against a stations list. createResultsList walks the results in order and builds each
 * item through createSearchSuggestProgramme, which maps the result type through getProgrammeType.
 * A result with a null or unsupported type makes getProgrammeType throw, and that result is
 * dropped; a station that is not in the list only leaves the item's station null.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search2;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.searchsuggest.service.SearchResult;
import uk.co.quarator.searchsuggest.service.SearchResults;

public final class SearchSuggestProgrammeHelper {

    /**
     * Keeps the results' order and drops any item whose type cannot be mapped; for example, three
     * results typed BRAND, null and EPISODE give a list of two, BRAND then EPISODE. An empty
     * result set gives an empty list.
     */
    public static List<SearchSuggestProgramme> createResultsList(SearchResults searchResults, StationsList stationsList) {
        List<SearchSuggestProgramme> searchSuggestProgrammeResultsList = new ArrayList<SearchSuggestProgramme>();
        for (int i = 0; i < searchResults.size(); i++) {
            SearchResult result = searchResults.get(i);
            try {
                SearchSuggestProgramme searchSuggestProgramme = createSearchSuggestProgramme(result, stationsList);
                searchSuggestProgrammeResultsList.add(searchSuggestProgramme);
            } catch (ProgrammeTypeNotFoundException e) {
                // results without a known programme type are skipped
            }
        }
        return searchSuggestProgrammeResultsList;
    }

    private static SearchSuggestProgramme createSearchSuggestProgramme(SearchResult result, StationsList stationsList) throws ProgrammeTypeNotFoundException {
        ProgrammeId pid = new ProgrammeId(result.getPid());
        ProgrammeId groupPid = new ProgrammeId(result.getGroupPid());
        String imagePid = result.getImagePid();
        String title = result.getTitle();
        String subtitle = result.getSubtitle();
        String synopsis = result.getSynopsis();
        // The type is mapped before the station lookup, so an unknown type aborts this result
        // before any station work is done.
        Programme.Type programmeType = getProgrammeType(result.getType());
        Station station = null;
        // A failed station lookup is not an error for the result: the programme is still built,
        // just with a null station.
        try {
            String stationId = result.getStationId();
            station = stationsList.getStation(new StationId(stationId));
        } catch (StationsList.StationNotFoundException e) {
            // station stays null when it is not in the list
        }
        return new SearchSuggestProgramme(pid, groupPid, imagePid, title, subtitle, synopsis, programmeType, station);
    }

    /**
     * Only BRAND, SERIES and EPISODE map to a programme type; null and every other result type
     * throw, which tells the caller to skip that result.
     */
    private static Programme.Type getProgrammeType(SearchResult.ResultType resultType) throws ProgrammeTypeNotFoundException {
        Programme.Type programmeType;

        if (resultType == null) {
            throw new ProgrammeTypeNotFoundException();
        }

        switch (resultType) {
            case BRAND:
                programmeType = Programme.Type.BRAND;
                break;
            case SERIES:
                programmeType = Programme.Type.SERIES;
                break;
            case EPISODE:
                programmeType = Programme.Type.EPISODE;
                break;
            default:
                throw new ProgrammeTypeNotFoundException();
        }
        return programmeType;
    }

    /**
     * Checked, so createSearchSuggestProgramme has to declare it and createResultsList has to
     * catch it, which is where skipping happens.
     */
    static class ProgrammeTypeNotFoundException extends Exception {
    }

}
