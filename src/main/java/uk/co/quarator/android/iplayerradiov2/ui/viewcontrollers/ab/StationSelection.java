/*
 * Describes one carousel page: either a station identified by a StationId, or the local radio
 * page. Only the station id can change after creation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;

public final class StationSelection {
    private final PageType pageType;
    private StationId stationId;

    public static StationSelection forStation(StationId stationId) {
        return new StationSelection(PageType.STATION, stationId);
    }

    public static StationSelection forLocalRadioPage() {
        // The local radio page carries StationId.NULL rather than a null reference.
        return new StationSelection(PageType.LOCAL_RADIO_PAGE, StationId.NULL);
    }

    /**
     * Uses the STATION page type with StationId.NULL, so isStation() is true even though no
     * station is named.
     */
    public static StationSelection forUnspecifiedStation() {
        return new StationSelection(PageType.STATION, StationId.NULL);
    }

    private StationSelection(PageType pageType, StationId stationId) {
        this.pageType = pageType;
        this.stationId = stationId;
    }

    public boolean isLocalRadioPage() {
        return pageType == PageType.LOCAL_RADIO_PAGE;
    }

    public boolean isStation() {
        return pageType == PageType.STATION;
    }

    public PageType getPageType() {
        return pageType;
    }

    public StationId getStationId() {
        return stationId;
    }

    public void setStationId(StationId stationId) {
        this.stationId = stationId;
    }
}
