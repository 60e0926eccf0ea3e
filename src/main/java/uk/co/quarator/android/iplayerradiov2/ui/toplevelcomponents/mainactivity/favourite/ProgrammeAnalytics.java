/*
 * Holds a programme's identity and turns it into the parameter map sent with a favourite action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.favourite;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

class ProgrammeAnalytics {
    private final ProgrammeId programmeId;
    private final StationId stationId;
    private final String title;
    private final Programme.Type type;

    public ProgrammeAnalytics(ProgrammeId programmeId,StationId stationId,String title,Programme.Type type) {
        this.programmeId = programmeId;
        this.stationId = stationId;
        this.title = title;
        this.type = type;
    }

    /**
     * tlec is always set to the sanitized title, a dot, then programmeId through string
     * concatenation, which gives "null" when the id is absent. Station is added only when present.
     * With a programmeId, clips get clip_id and other types get episode_id, so type must then be
     * non-null.
     */
    public StringMap toParams() {
        StringMap params = new StringMap();

        params.put("tlec", SearchScheduler.sanitizeId(title) + "." + programmeId);

        if (stationId != null) {
            params.put("event_master_brand", stationId.stringValue());
        }

        if (programmeId != null) {
            if(type.equals(Programme.Type.CLIP)){
                params.put("clip_id", programmeId.stringValue());
            } else {
                params.put("episode_id", programmeId.stringValue());
            }
        }

        return params;
    }
}
