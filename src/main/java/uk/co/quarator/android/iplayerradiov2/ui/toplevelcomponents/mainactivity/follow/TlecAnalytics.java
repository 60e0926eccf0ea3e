/*
 * Turns a followed TlecId and its programme details into the parameter map sent with follow and
 * unfollow actions.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.follow;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

class TlecAnalytics {
    private final TlecId tlecId;
    private final ProgrammeId programmeId;
    private final StationId stationId;
    private final String title;
    private boolean brand;
    private boolean series;

    public TlecAnalytics(TlecId tlecId, ProgrammeId programmeId, StationId stationId, String title, boolean brand, boolean series) {
        this.tlecId = tlecId;
        this.programmeId = programmeId;
        this.stationId = stationId;
        this.title = title;
        this.brand = brand;
        this.series = series;
    }

    /**
     * tlec is always set to the sanitized title, a dot and tlecId through string concatenation.
     * Station and episode ids are added when non-null. brand_id and series_id both carry tlecId
     * and depend only on the flags: brand true with series false gives brand_id alone, and both
     * true gives both.
     */
    public StringMap toParams() {
        StringMap params = new StringMap();

        params.put("tlec", SearchScheduler.sanitizeId(title) + "." + tlecId);

        if (stationId != null) {
            params.put("event_master_brand", stationId.stringValue());
        }

        if (programmeId != null) {
            params.put("episode_id", programmeId.stringValue());
        }

        if (brand) {
            params.put("brand_id", tlecId.stringValue());
        }

        if (series) {
            params.put("series_id", tlecId.stringValue());
        }

        return params;
    }
}
