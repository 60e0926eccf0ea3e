/*
 * Turns raw search-suggest results into SearchSuggestProgramme values, keeping their order and
 * attaching each result's station from a stations list. createResultsList loops over the results
 * and builds each one through createSearchSuggestProgramme. Results whose type cannot be mapped
 * are dropped, while results with an unknown station are kept with a null station.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest;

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
     * Returns a new list that is never null; empty results give an empty list. For example, three
     * raw results where the second is null-typed give a two-item list holding the first and third.
     */
    public static List<SearchSuggestProgramme> createResultsList(final SearchResults results, final StationsList stationsList) {
        List<SearchSuggestProgramme> resultsList = new ArrayList<>();

        // Uses indexed access because SearchResults is read through size() and get(i) here.
        for (int i = 0; i < results.size(); i++) {
            SearchResult rawResult = results.get(i);
            try {
                // Only ProgrammeTypeNotFoundException is caught, so any other exception from
                // building a result aborts the whole list.
                SearchSuggestProgramme programme = createSearchSuggestProgramme(rawResult, stationsList);
                resultsList.add(programme);
            } catch (ProgrammeTypeNotFoundException e) {
                // skip results without a supported programme type
            }
        }
        return resultsList;
    }

    /**
     * Throws only when the result type can't be mapped; a missing station is absorbed instead.
     */
    private static SearchSuggestProgramme createSearchSuggestProgramme(final SearchResult rawResult, final StationsList stationsList) throws ProgrammeTypeNotFoundException {
        ProgrammeId pid = new ProgrammeId(rawResult.getPid());
        ProgrammeId groupPid = new ProgrammeId(rawResult.getGroupPid());
        String title = rawResult.getTitle();
        String subtitle = rawResult.getSubtitle();
        String synopsis = rawResult.getSynopsis();
        Programme.Type type = getProgrammeType(rawResult.getType());
        Station station = null;
        try {
            // The station lookup throws rather than returning null, so the catch turns a failed
            // lookup into a null station.
            station = stationsList.getStation(new StationId(rawResult.getStationId()));
        } catch (StationsList.StationNotFoundException e) {
            // Remains null
        }

        return new SearchSuggestProgramme(pid, groupPid, title, subtitle, synopsis, type, station);
    }

    /**
     * Maps the search service's result type onto the app's programme type for the three shared
     * values SERIES, BRAND and EPISODE.
     */
    private static Programme.Type getProgrammeType(final SearchResult.ResultType rawType) throws ProgrammeTypeNotFoundException {
        // Switching on a null enum would throw NullPointerException, so null is turned into the
        // skip exception first.
        if (rawType == null) {
            throw new ProgrammeTypeNotFoundException();
        }

        switch (rawType) {
            case SERIES:
                return Programme.Type.SERIES;
            case BRAND:
                return Programme.Type.BRAND;
            case EPISODE:
                return Programme.Type.EPISODE;
        }
        // Reached by any enum constant the switch does not list; the caller then drops that
        // result.
        throw new ProgrammeTypeNotFoundException();
    }

    /**
     * Checked and private, so it only signals a skip between these methods and never leaves the
     * helper.
     */
    private static class ProgrammeTypeNotFoundException extends Exception {
    }
}
