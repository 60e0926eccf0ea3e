/*
 * Carries a loaded programme on the message bus and turns it into analytics parameters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class ProgrammeAnalyticsMessage extends BaseMessage {

    private Programme programme;

    public ProgrammeAnalyticsMessage(Programme programme) {
        this.programme = programme;
    }

    public HashMap<String, String> getAnalyticsParams() {
        HashMap<String, String> results = new HashMap<String, String>();

        results.put("event_master_brand", programme.getStationId().stringValue());

        // Brand is tested first, so a programme that is both brand and series gets only brand_id,
        // and one that is neither yields only event_master_brand.
        if (programme.isBrand()) {
            results.put("brand_id", programme.getId().stringValue());
        } else if (programme.isSeries()) {
            results.put("series_id", programme.getId().stringValue());
        }

        return results;
    }

}
