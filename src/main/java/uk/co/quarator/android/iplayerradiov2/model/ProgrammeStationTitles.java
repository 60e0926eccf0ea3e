/*
 * Copies each programme's station short title from a StationsList onto the programme, finding the
 * station by the programme's id.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class ProgrammeStationTitles {

    public static void safeSetStationTitlesOnAllProgrammes(
            final Page<Programme> programmePage,
            final StationsList stationsList
    ) {
        for (final Programme programme : programmePage.getModelList()) {
            safeSetStationTitleOnProgramme(programme, stationsList);
        }
    }

    public static void safeSetStationTitleOnProgramme(
            final Programme programme,
            final StationsList stationsList
    ) {
        // The name starts empty, so a programme whose station is not in the list gets an empty
        // name that replaces any earlier one.
        String stationTitle = "";
        try {
            stationTitle = stationsList.getStation(programme.getStationId()).getShortTitle();
        }
        catch (final StationsList.StationNotFoundException e) {
            // Ignore.
        }
        programme.setStationName(stationTitle);
    }

}
